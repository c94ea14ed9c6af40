// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongTag): NBT long value.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override public byte getId() { return TAG_LONG; }
    @Override public LongTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "L"; }
}
