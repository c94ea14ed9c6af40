// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerLevel): a level on the server, which runs scheduled ticks, random ticks and entities each tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
        this.seed = seed;
    }

    /** One game tick of this level: time, scheduled ticks, random ticks, then entities. */
    public void tick() {
        // No weather cycle, sleeping check, raids or chunk ticking run here, unlike Minecraft's
        // level tick.
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46134_)) dayTime++;
        for (LevelTicks.Scheduled<Block> tick : blockTicks.due(gameTime)) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60713_(tick.type())) state.tick(this, tick.pos(), f_46441_);
        }
        for (LevelTicks.Scheduled<Fluid> tick : fluidTicks.due(gameTime)) {
            FluidState fluid = m_6425_(tick.pos());
            if (fluid.m_76152_() == tick.type()) fluid.tick(this, tick.pos());
        }
        int speed = m_46469_().m_46215_(GameRules.f_46143_);
        if (speed > 0) {
            for (BlockPos pos : randomTickPositions(f_46441_, speed)) {
                BlockState state = m_8055_(pos);
                if (state.m_60823_()) state.m_222972_(this, pos, f_46441_);
            }
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved()) { entities.remove(entity); continue; }
            entity.m_8119_();
            if (entity.isRemoved()) entities.remove(entity);
        }
    }

    private final Set<BlockPos> unsent = new LinkedHashSet<>();

    @Override protected void blockStored(BlockPos pos) { unsent.add(pos.m_7949_()); }
    /** sendBlockUpdated: the block and its block entity's update go to the clients */
    @Override public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) { unsent.add(pos.m_7949_()); }
    /** The positions changed since the clients were last sent the level's changes. */
    public List<BlockPos> takeUnsentChanges() {
        List<BlockPos> changes = new ArrayList<>(unsent);
        unsent.clear();
        return changes;
    }

    /**
     * Every load is posted as a new chunk; Forge sets newChunk only for chunks generated rather
     * than read from storage.
     */
    @Override
    protected void onChunkLoad(LevelChunk chunk) { MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true)); }

    @Override public void m_186460_(BlockPos pos, Block block, int delay) { blockTicks.schedule(pos, block, gameTime + delay); }
    @Override public void m_186469_(BlockPos pos, Fluid fluid, int delay) { fluidTicks.schedule(pos, fluid, gameTime + delay); }
    /** getBlockTicks */
    public LevelTicks<Block> m_183326_() { return blockTicks; }
    /** getFluidTicks */
    public LevelTicks<Fluid> getFluidTicks() { return fluidTicks; }

    @Override public ServerLevel m_6018_() { return this; }
    @Override public long m_7328_() { return seed; }
    @Override public MinecraftServer m_7654_() { return server; }
    @Override public GameRules m_46469_() { return server.getGameRules(); }
    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }
    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage();
    /** getDataStorage */
    public net.minecraft.world.level.storage.DimensionDataStorage m_8895_() { return dataStorage; }
    /** damageSources */
    public net.minecraft.world.damagesource.DamageSources m_269111_() { return new net.minecraft.world.damagesource.DamageSources(); }
    /** getAllEntities */
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    /** setDayTime */
    public void m_8615_(long time) { dayTime = time; }
    /** setWeatherParameters: the weather changes at once here */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        // The clear and rain durations are ignored, so nothing ends this weather later; Minecraft
        // stores them and fades the rain and thunder levels.
        m_46734_(raining ? 1 : 0);
        m_46707_(thundering ? 1 : 0);
    }
    /** setChunkForced */
    public boolean m_8602_(int x, int z, boolean forced) {
        long key = ChunkPos.m_45589_(x, z);
        if (forced) m_6325_(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }
    /** areEntitiesLoaded */
    public boolean m_143319_(long chunkPos) { return true; }
    /** getSectionYFromSectionIndex */
    public int m_151568_(int index) { return (m_141937_() >> 4) + index; }
    /** getEntity */
    public Entity m_8791_(UUID id) {
        for (Entity entity : entities) if (entity.m_20148_().equals(id)) return entity;
        return null;
    }
    /** addNewPlayer */
    public void m_8834_(ServerPlayer player) { m_7967_(player); }
    /** removePlayerImmediately */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { player.remove(reason); entities.remove(player); }
    /** players */
    @Override @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        // Builds a new list on each call, so changes to it do not reach the level; Minecraft
        // returns its live player list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }
    /** sendParticles: there is nobody to see them */
    public <T extends net.minecraft.core.particles.ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    /** holderLookup */
    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) { return (HolderGetter<T>) m_9598_().m_175515_(key).m_255303_(); }

    /**
     * Shows the dimension id; Minecraft's toString shows the level name from the level data.
     */
    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
