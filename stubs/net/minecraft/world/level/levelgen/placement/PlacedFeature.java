// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.placement.PlacedFeature): a configured feature with where it goes.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {}
