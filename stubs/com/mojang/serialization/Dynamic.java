// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Dynamic): a value together with the ops that read it.
package com.mojang.serialization;

public class Dynamic<T> extends DynamicLike<T> {
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        super(ops);
        this.value = value;
    }

    public T getValue() { return value; }

    @Override public DataResult<String> asString() { return ops.getStringValue(value); }

    @Override public DataResult<Number> asNumber() { return ops.getNumberValue(value); }

    @Override public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, ops.get(value, key).map(v -> new Dynamic<>(ops, v)));
    }

    @Override public String toString() { return "Dynamic{" + value + "}"; }
}
