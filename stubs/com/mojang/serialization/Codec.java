// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Codec): names how a type is encoded; the stand-in reads only unit values with it.
package com.mojang.serialization;

import java.util.function.Supplier;

import com.google.gson.JsonElement;

public interface Codec<A> {
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
            @Override public A decode(JsonElement json) { return value.get(); }
        };
    }

    /** Reads a value from JSON. */
    default A decode(JsonElement json) { throw new UnsupportedOperationException("The stand-in cannot read " + json + " with this codec"); }
}
