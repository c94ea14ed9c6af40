// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializer): how a synchronised value is sent; values are handed over in-process.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {}
