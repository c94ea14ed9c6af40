// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NumericTag): NBT tags holding a number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();
}
