// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntArrayTag): NBT array of int values.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Minecraft's IntArrayTag is a list of IntTag elements; this record offers no list access to its
 * values.
 */
public record IntArrayTag(int[] value) implements Tag {
    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(value.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag other && Arrays.equals(value, other.value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) out.append(i == 0 ? "" : ",").append(value[i]);
        return out.append(']').toString();
    }
}
