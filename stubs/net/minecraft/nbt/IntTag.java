// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntTag): NBT int value.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    @Override public byte getId() { return TAG_INT; }
    @Override public IntTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return String.valueOf(value); }
}
