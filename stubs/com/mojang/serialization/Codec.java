// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Codec): names how a type is encoded; the stand-in encodes nothing with it.
package com.mojang.serialization;

import java.util.function.Supplier;

public interface Codec<A> {
    static <A> Codec<A> unit(Supplier<A> value) { return new Codec<>() {}; }
}
