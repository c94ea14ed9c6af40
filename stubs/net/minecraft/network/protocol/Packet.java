// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.Packet): a network packet; packets are handed over in-process.
package net.minecraft.network.protocol;

public interface Packet<T> {}
