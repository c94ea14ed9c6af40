// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.featuresize.FeatureSize): the free space a tree needs around its trunk.
package net.minecraft.world.level.levelgen.feature.featuresize;

public abstract class FeatureSize {}
