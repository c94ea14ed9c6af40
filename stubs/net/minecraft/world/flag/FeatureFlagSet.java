// Stand-in for Minecraft 1.20.1 (net.minecraft.world.flag.FeatureFlagSet): the enabled experimental features; the stand-in has none.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static final FeatureFlagSet EMPTY = new FeatureFlagSet();
}
