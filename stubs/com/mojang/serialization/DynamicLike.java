// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.DynamicLike): common reads of Dynamic and OptionalDynamic.
package com.mojang.serialization;

public abstract class DynamicLike<T> {
    protected final DynamicOps<T> ops;

    protected DynamicLike(DynamicOps<T> ops) { this.ops = ops; }

    public DynamicOps<T> getOps() { return ops; }

    public abstract DataResult<String> asString();

    public abstract DataResult<Number> asNumber();

    public abstract OptionalDynamic<T> get(String key);

    public String asString(String defaultValue) { return asString().result().orElse(defaultValue); }

    public int asInt(int defaultValue) { return asNumber().result().map(Number::intValue).orElse(defaultValue); }
}
