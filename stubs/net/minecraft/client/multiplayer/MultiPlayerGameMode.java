// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.MultiPlayerGameMode): the client side of the player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;

public class MultiPlayerGameMode {
    private final LocalPlayer player;

    public MultiPlayerGameMode(LocalPlayer player) { this.player = player; }

    /** hasInfiniteItems */
    public boolean m_105290_() { return player.m_7500_(); }
}
