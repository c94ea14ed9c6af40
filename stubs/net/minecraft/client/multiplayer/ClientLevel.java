// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientLevel): the client's copy of a level, filled by what the server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class ClientLevel extends Level {
    private final GameRules rules = new GameRules();
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ResourceKey<Level> dimension) { this(dimension, 0L); }
    public ClientLevel(ResourceKey<Level> dimension, long seed) { super(dimension, true, seed); }

    /** One client tick: the game time moves on. */
    public void tick() { gameTime++; }

    /**
     * Takes what the server sends: its changed blocks, block entity updates (update tags when
     * joining, update packets after), its time and weather, and its entities with this client's player.
     */
    public void syncFrom(net.minecraft.server.level.ServerLevel server, net.minecraft.world.entity.player.Player self, boolean joining) {
        for (BlockPos pos : server.takeUnsentChanges()) {
            net.minecraft.world.level.block.state.BlockState state = server.m_8055_(pos);
            if (m_8055_(pos) != state) setBlock(pos, state, 18, 0);
            net.minecraft.world.level.block.entity.BlockEntity sent = server.m_7702_(pos), here = m_7702_(pos);
            if (sent == null || here == null) continue;
            net.minecraft.nbt.CompoundTag tag = joining ? sent.m_5995_()
                : sent.m_58483_() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet ? packet.m_131708_() : null;
            if (tag != null) here.m_142466_(tag);
        }
        gameTime = server.m_46467_();
        dayTime = server.m_46468_();
        m_46734_(server.getRainLevel(0F));
        m_46707_(server.m_46470_() ? 1F : 0F);
        entities.clear();
        for (net.minecraft.world.entity.Entity entity : server.allEntities()) if (!(entity instanceof net.minecraft.server.level.ServerPlayer)) entities.add(entity);
        entities.add(self);
    }

    /** getChunkSource */
    public ClientChunkCache m_7726_() { return chunkSource; }
    @Override public GameRules m_46469_() { return rules; }
    /** getChunk(x, z, status, load) */
    public net.minecraft.world.level.chunk.ChunkAccess m_6522_(int x, int z, net.minecraft.world.level.chunk.ChunkStatus status, boolean load) { return chunkSource.getChunk(x, z, status, load); }
    /** entitiesForRendering */
    public Iterable<net.minecraft.world.entity.Entity> m_104735_() { return java.util.List.copyOf(entities); }
    @Override public MinecraftServer m_7654_() { return null; }
    /** scheduleTick: ticks run on the server only */
    @Override public void m_186460_(BlockPos pos, Block block, int delay) {}
    @Override public void m_186469_(BlockPos pos, Fluid fluid, int delay) {}
}
