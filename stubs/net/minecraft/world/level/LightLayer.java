// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LightLayer): sky light or block light.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
