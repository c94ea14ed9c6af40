// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.OptionalDynamic): a Dynamic that may be missing.
package com.mojang.serialization;

import java.util.Optional;

public final class OptionalDynamic<T> extends DynamicLike<T> {
    private final DataResult<Dynamic<T>> delegate;

    public OptionalDynamic(DynamicOps<T> ops, DataResult<Dynamic<T>> delegate) {
        super(ops);
        this.delegate = delegate;
    }

    public Optional<Dynamic<T>> result() { return delegate.result(); }

    @Override public DataResult<String> asString() { return delegate.flatMap(Dynamic::asString); }

    @Override public DataResult<Number> asNumber() { return delegate.flatMap(Dynamic::asNumber); }

    @Override public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, delegate.flatMap(d -> d.get(key).delegate));
    }
}
