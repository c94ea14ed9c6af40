// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.WorldGenRegion): the part of a level a feature may change during generation; the stand-in generates no chunks, so nothing makes one.
package net.minecraft.server.level;

public abstract class WorldGenRegion implements net.minecraft.world.level.WorldGenLevel {
}
