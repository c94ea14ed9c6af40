// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.pathfinder.BlockPathTypes): kinds of ground for pathing.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes { BLOCKED, OPEN, WALKABLE, WATER, WATER_BORDER, LAVA, FENCE, DOOR_OPEN, DOOR_CLOSED }
