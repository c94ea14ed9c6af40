// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.pathfinder.PathComputationType): how a path is walked.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
