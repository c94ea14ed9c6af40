// Stand-in for Forge 47 (net.minecraftforge.network.PacketDistributor): whom a packet from the server goes to.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> target) { return new PacketTarget((ServerPlayer) target.get()); }

    /** One player's connection. */
    public record PacketTarget(ServerPlayer player) {}
}
