// Stand-in for Mojang's brigadier (com.mojang.brigadier.arguments.IntegerArgumentType): bounded integer argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    public int getMinimum() { return minimum; }
    public int getMaximum() { return maximum; }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum || result > maximum) {
            reader.setCursor(start);
            throw CommandSyntaxException.of(result < minimum
                    ? "Integer must not be less than " + minimum + ", found " + result
                    : "Integer must not be more than " + maximum + ", found " + result, reader);
        }
        return result;
    }

    @Override public boolean equals(Object o) {
        return o instanceof IntegerArgumentType other && minimum == other.minimum && maximum == other.maximum;
    }

    @Override public int hashCode() { return 31 * minimum + maximum; }

    /**
     * Brigadier's toString leaves out unset bounds, giving "integer()" or "integer(5)". This stub
     * always prints both bounds, for example "integer(5, 2147483647)".
     */
    @Override public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
