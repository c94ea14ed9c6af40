// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.placement.PlacedFeature): a configured feature with where it goes; the stand-in has no placement modifiers, so it goes at the spot it is placed at.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) {}
