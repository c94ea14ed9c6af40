// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayer): a player on the server, with its game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        m_143403_(GameType.SURVIVAL);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    /** setGameMode */
    public boolean m_143403_(GameType mode) {
        if (mode == f_8941_.getGameModeForPlayer() && f_8941_.initialised) return false;
        f_8941_.setMode(mode);
        mode.updatePlayerAbilities(m_150110_());
        m_6885_();
        return true;
    }
    /** closeContainer: back to the inventory; the player's client closes its screen */
    public void m_6915_() {
        f_36096_ = f_36095_;
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.m_91087_();
        if (client.f_91074_ != null && client.f_91074_.m_20148_().equals(m_20148_())) {
            client.f_91074_.f_36096_ = client.f_91074_.f_36095_;
            client.m_91152_(null);
        }
    }
    /** travel: a player is moved by its own client, not by the server */
    @Override public void m_7023_(net.minecraft.world.phys.Vec3 input) {}
    /** onUpdateAbilities: there is no client to tell */
    public void m_6885_() {}
    @Override public boolean m_7500_() { return f_8941_.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return f_8941_.getGameModeForPlayer() == GameType.SPECTATOR; }
    /** teleportTo(level, x, y, z, yRot, xRot) */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_9236_().removeEntity(this);
            level.m_8834_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }
    @Override public boolean m_20310_(int level) { return f_8924_ != null && level <= 4; }
}
