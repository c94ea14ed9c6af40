// Stand-in for Mojang's DataFixerUpper (com.mojang.datafixers.types.Type): a data-fixer type; the stand-in fixes no data.
package com.mojang.datafixers.types;

public abstract class Type<A> {}
