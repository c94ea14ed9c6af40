// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.TooltipFlag): whether tooltips are advanced.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    /** isAdvanced */
    boolean isAdvanced();
}
