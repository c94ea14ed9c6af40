// Stand-in for Minecraft 1.20.1 (net.minecraft.client.CloudStatus): how clouds are drawn.
package net.minecraft.client;

public enum CloudStatus { OFF, FAST, FANCY }
