// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.DyeColor): the sixteen dye colours.
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** getSerializedName */
    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
}
