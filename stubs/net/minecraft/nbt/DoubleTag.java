// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.DoubleTag): NBT double value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "d"; }
}
