// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.RandomState): the noise of world generation; the stand-in has none.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();
    /** sampler */
    public Climate.Sampler m_224579_() { return sampler; }
}
