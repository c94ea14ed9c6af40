// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongArrayTag): NBT array of long values.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Minecraft's LongArrayTag is a list of LongTag elements; this record offers no list access to its
 * values.
 */
public record LongArrayTag(long[] value) implements Tag {
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public LongArrayTag m_6426_() { return new LongArrayTag(value.clone()); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag other && Arrays.equals(value, other.value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) out.append(i == 0 ? "" : ",").append(value[i]).append("L");
        return out.append(']').toString();
    }
}
