// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ShortTag): NBT short value.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    @Override public byte getId() { return TAG_SHORT; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "s"; }
}
