// Stand-in for Minecraft 1.20.1 (net.minecraft.server.players.PlayerList): the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }
    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }
    public void add(ServerPlayer player) { players.add(player); }
    private final java.util.Set<com.mojang.authlib.GameProfile> ops = new java.util.HashSet<>();
    /** op */
    public void m_5749_(com.mojang.authlib.GameProfile profile) { ops.add(profile); }
    /** remove: the player leaves the server (Forge's logout event), its level and the list */
    public void remove(ServerPlayer player) {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().m_143261_(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }
    /** removeAll: every player leaves, as when the server stops */
    public void removeAll() { for (ServerPlayer player : List.copyOf(players)) remove(player); }
}
