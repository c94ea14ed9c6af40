// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.biome.Climate): climate noise; the stand-in has none.
package net.minecraft.world.level.biome;

public final class Climate {
    public static final class Sampler {}
}
