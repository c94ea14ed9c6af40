// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.FloatTag): NBT float value.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public FloatTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "f"; }
}
