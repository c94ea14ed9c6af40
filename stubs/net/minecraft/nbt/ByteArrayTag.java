// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ByteArrayTag): NBT array of byte values.
package net.minecraft.nbt;

import java.util.Arrays;

public record ByteArrayTag(byte[] value) implements Tag {
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public ByteArrayTag m_6426_() { return new ByteArrayTag(value.clone()); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag other && Arrays.equals(value, other.value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        // Elements end in a lowercase b in this stub; Minecraft prints [B;1B,2B] with B.
        for (int i = 0; i < value.length; i++) out.append(i == 0 ? "" : ",").append(value[i]).append("b");
        return out.append(']').toString();
    }
}
