// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.DynamicOps): reads values of one data format.
package com.mojang.serialization;

public interface DynamicOps<T> {
    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** The value stored under key in a map-like input. */
    DataResult<T> get(T input, String key);
}
