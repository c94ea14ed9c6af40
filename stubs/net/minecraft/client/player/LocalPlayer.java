// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.LocalPlayer): the player on the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) { this(level, BlockPos.f_121853_, profile); }
    public LocalPlayer(ClientLevel level, BlockPos pos, GameProfile profile) { super(level, pos, 0, profile); }

    @Override public boolean m_7500_() { return m_150110_().f_35937_; }
    @Override public boolean m_5833_() { return false; }
    /** closeContainer: the menu closes here and the server is told to close it too */
    public void closeContainer() {
        f_36096_ = f_36095_;
        net.minecraft.server.MinecraftServer server = net.minecraft.client.Minecraft.m_91087_().m_91092_();
        net.minecraft.server.level.ServerPlayer host = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        if (host != null) server.execute(host::m_6915_);
    }
    /** connection */
    public final net.minecraft.client.multiplayer.ClientPacketListener f_108617_ = new net.minecraft.client.multiplayer.ClientPacketListener();
}
