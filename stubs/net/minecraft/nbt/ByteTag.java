// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ByteTag): NBT byte value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "b"; }
}
