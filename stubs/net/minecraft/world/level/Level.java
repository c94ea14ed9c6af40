// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Level): a level that keeps block states, block entities and entities, and runs the block callbacks the game runs on a change.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * Keeps a whole level in memory: block states in 16x16x16 arrays keyed by section, plus maps of
 * block entities, chunk objects and a list of entities, with setBlock running the removal,
 * placement, block-entity and neighbour callbacks the game runs. Unlike the game, chunks are
 * created empty when first reached rather than loaded or generated. Light has no light engine and
 * is worked out afresh on each query. Entity lookups scan one list instead of entity sections.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("overworld"));

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_;
    /** Forge: set while block snapshots are being restored */
    public boolean restoringBlockSnapshots;
    /** Forge: set while block placement snapshots are being captured */
    public boolean captureBlockSnapshots;
    public final ArrayList<net.minecraftforge.common.util.BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();

    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState[]> sections = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BlockPos> lightSources = new HashSet<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, Holder<Biome>[]> biomes = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    // Storage.

    private static long sectionKey(int sx, int sy, int sz) { return ((long) (sx & 0x3FFFFF) << 42) | ((long) (sz & 0x3FFFFF) << 20) | (sy & 0xFFFFF); }
    private static int index(BlockPos pos) { return ((pos.m_123342_() & 15) << 8) | ((pos.m_123343_() & 15) << 4) | (pos.m_123341_() & 15); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Outside build height this gives the same state as an unset cell, whereas the game gives
        // void air there.
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        BlockState[] section = sections.get(sectionKey(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4));
        BlockState state = section == null ? null : section[index(pos)];
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    private void store(BlockPos pos, BlockState state) {
        long key = sectionKey(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);
        BlockState[] section = sections.get(key);
        if (section == null) {
            if (state.m_60795_()) return;
            section = new BlockState[4096];
            sections.put(key, section);
        }
        section[index(pos)] = state.m_60795_() ? null : state;
        if (state.getLightEmission() > 0) lightSources.add(pos.m_7949_()); else lightSources.remove(pos);
        blockStored(pos);
    }

    /** Called after a block state is stored at pos (a server keeps these to send to its clients). */
    protected void blockStored(BlockPos pos) {}

    /** Every stored non-air block position, for the server's random ticks. */
    protected List<BlockPos> randomTickPositions(RandomSource random, int perSection) {
        List<BlockPos> picked = new ArrayList<>();
        for (Map.Entry<Long, BlockState[]> entry : new ArrayList<>(sections.entrySet())) {
            long key = entry.getKey();
            int sx = (int) (key >> 42), sz = (int) ((key >> 20) & 0x3FFFFF), sy = (int) (key & 0xFFFFF);
            sx = sx << 10 >> 10; sz = sz << 10 >> 10; sy = sy << 12 >> 12;
            for (int i = 0; i < perSection; i++) {
                int n = random.m_188503_(4096);
                BlockState state = entry.getValue()[n];
                if (state != null && state.m_60823_())
                    picked.add(new BlockPos(sx * 16 + (n & 15), sy * 16 + (n >> 8), sz * 16 + ((n >> 4) & 15)));
            }
        }
        return picked;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null && entity.m_58901_()) {
            blockEntities.remove(pos);
            return null;
        }
        return entity;
    }

    /** setBlockEntity */
    public void m_151523_(BlockEntity entity) {
        BlockPos pos = entity.m_58899_().m_7949_();
        if (!m_8055_(pos).m_155947_()) return;
        entity.setLevel(this);
        entity.m_58900_();
        BlockEntity old = blockEntities.put(pos, entity);
        if (old != null && old != entity) old.m_7651_();
        entity.clearRemoved();
        if (old != entity) entity.onLoad();
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity entity = blockEntities.remove(pos);
        if (entity != null) entity.m_7651_();
    }

    public Collection<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    // Changes, as the game makes them.

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (captureBlockSnapshots && !f_46443_) {
            capturedBlockSnapshots.add(net.minecraftforge.common.util.BlockSnapshot.create(dimension, this, pos, flags));
        }
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        chunkAt(pos);
        store(pos, state);
        if (!f_46443_) old.onRemove(this, pos, state, moving);
        else if (!old.m_60713_(state.m_60734_()) && old.m_155947_()) m_46747_(pos);
        if (!m_8055_(pos).m_60713_(state.m_60734_())) return true;
        if (!f_46443_ && !captureBlockSnapshots) state.onPlace(this, pos, old, moving);
        if (state.m_155947_()) {
            BlockEntity entity = blockEntities.get(pos);
            if (entity == null || entity.m_58901_()) {
                BlockEntity created = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (created != null) m_151523_(created);
            } else {
                entity.setBlockState(state);
            }
        }
        if (captureBlockSnapshots) return true;
        markAndNotifyBlock(pos, m_46745_(pos), old, state, flags, recursionLeft);
        return true;
    }

    /** What follows a change: client updates, neighbour updates and shape updates (Forge's markAndNotifyBlock). */
    public void markAndNotifyBlock(BlockPos pos, LevelChunk chunk, BlockState old, BlockState state, int flags, int recursionLeft) {
        if (m_8055_(pos) != state) return;
        if ((flags & Block.UPDATE_CLIENTS) != 0) m_7260_(pos, old, state, flags);
        // The game also updates comparators next to a block with an analog output signal at this
        // point; this stub does not.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) m_6289_(pos, old.m_60734_());
        // Only the six direct neighbours are reshaped here; the game also runs indirect neighbour
        // shape updates for both the old and the new state.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int shapeFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            updateNeighbourShapes(pos, state, shapeFlags, recursionLeft - 1);
        }
        onBlockStateChange(pos, old, state);
    }

    /** Called after every change of a block state (the game's hook). */
    protected void onBlockStateChange(BlockPos pos, BlockState old, BlockState state) {}

    private static final Direction[] UPDATE_SHAPE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    /** Lets each neighbour adapt its shape to the new state here. */
    public void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighborPos = pos.m_121945_(direction);
            BlockState neighbor = m_8055_(neighborPos);
            BlockState updated = neighbor.m_60728_(direction.m_122424_(), state, this, neighborPos, pos);
            if (updated == neighbor) continue;
            if (updated.m_60795_()) {
                if (!f_46443_) destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                setBlock(neighborPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    /** sendBlockUpdated: there are no remote clients to tell */
    public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {}

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, Block.UPDATE_ALL); }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean m_46953_(BlockPos pos, boolean drop, Entity entity) { return destroyBlock(pos, drop, entity, 512); }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        FluidState fluid = m_6425_(pos);
        levelEvent(null, 2001, pos, 0);
        if (drop) {
            BlockEntity blockEntity = state.m_155947_() ? m_7702_(pos) : null;
            Block.m_49881_(state, this, pos, blockEntity, entity, net.minecraft.world.item.ItemStack.f_41583_);
        }
        boolean changed = setBlock(pos, fluid.m_76188_(), Block.UPDATE_ALL, recursionLeft);
        if (changed) m_142346_(entity, net.minecraft.world.level.gameevent.GameEvent.BLOCK_DESTROY, pos);
        return changed;
    }

    /** updateNeighborsAt */
    public void m_46672_(BlockPos pos, Block block) {
        // Neighbours are called at once, in the shape-update order west, east, north, south, down,
        // up. The game queues these calls and uses west, east, down, up, north, south.
        for (Direction direction : UPDATE_SHAPE_ORDER) neighborChanged(pos.m_121945_(direction), block, pos);
    }

    @Override
    public void m_6289_(BlockPos pos, Block block) { m_46672_(pos, block); }

    /** neighborChanged */
    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (f_46443_) return;
        m_8055_(pos).neighborChanged(this, pos, from, fromPos, false);
    }

    // Redstone, from the signal sources next to a block.

    /** getSignal: the power reaching pos from the given side */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = m_8055_(pos);
        int signal = state.getSignal(this, pos, direction);
        if (state.m_60804_(this, pos)) {
            for (Direction side : Direction.values()) {
                BlockState source = m_8055_(pos.m_121945_(side));
                // Each neighbour's weak signal can power a conductive block here, where the game
                // counts only the direct (strong) signals of the neighbours.
                if (source.isSignalSource()) signal = Math.max(signal, source.getSignal(this, pos.m_121945_(side), side));
            }
        }
        return signal;
    }

    /** hasNeighborSignal */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) if (getSignal(pos.m_121945_(direction), direction) > 0) return true;
        return false;
    }

    // Light, plainly: sky light where the column above is open, block light falling off from each source.

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Sky light is 15 or 0 by this column alone. The game spreads sky light sideways, dims it
        // through partly blocking blocks, and gives none in dimensions without sky light.
        if (layer == LightLayer.SKY) return skyOpen(pos) ? 15 : 0;
        int light = 0;
        for (BlockPos source : lightSources) {
            // Block light is the emission minus the Manhattan distance, with nothing in between
            // counted, so it passes through walls; in the game opaque blocks stop it.
            int emitted = m_8055_(source).getLightEmission(this, source) - (Math.abs(source.m_123341_() - pos.m_123341_()) + Math.abs(source.m_123342_() - pos.m_123342_()) + Math.abs(source.m_123343_() - pos.m_123343_()));
            if (emitted > light) light = emitted;
        }
        return light;
    }

    private boolean skyOpen(BlockPos pos) {
        int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4;
        for (int sy = m_151558_() >> 4; sy >= pos.m_123342_() >> 4; sy--) {
            BlockState[] section = sections.get(sectionKey(cx, sy, cz));
            if (section == null) continue;
            for (int y = Math.min(15, m_151558_() - sy * 16 - 1); y >= 0; y--) {
                int worldY = sy * 16 + y;
                if (worldY <= pos.m_123342_()) return true;
                BlockState state = section[(y << 8) | ((pos.m_123343_() & 15) << 4) | (pos.m_123341_() & 15)];
                if (state != null && state.m_60739_(this, new BlockPos(pos.m_123341_(), worldY, pos.m_123343_())) > 0) return false;
            }
        }
        return true;
    }

    @Override
    public int getSkyDarken() {
        double angle = ((dayTime % 24000L) / 24000.0 - 0.25);
        if (angle < 0) angle += 1;
        double celestial = angle + ((1.0 - (Math.cos(angle * Math.PI) + 1.0) / 2.0) - angle) / 3.0;
        double brightness = 1.0 - (Math.cos(celestial * Math.PI * 2) * 2.0 + 0.5);
        brightness = 1.0 - Math.max(0, Math.min(1, brightness));
        brightness *= 1.0 - rainLevel * 5.0 / 16.0;
        brightness *= 1.0 - thunderLevel * 5.0 / 16.0;
        return (int) ((1.0 - brightness) * 11.0);
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (type.isOpaque().test(m_8055_(pos))) return y + 1;
        }
        return m_141937_();
    }

    // Chunks: made when first reached.

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    /** getChunk */
    public LevelChunk m_6325_(int x, int z) {
        long key = net.minecraft.world.level.ChunkPos.m_45589_(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new net.minecraft.world.level.ChunkPos(x, z));
            chunks.put(key, chunk);
            onChunkLoad(chunk);
        }
        return chunk;
    }
    private void chunkAt(BlockPos pos) { m_46745_(pos); }
    /** Unloads a chunk: its blocks stay saved, and reaching it again loads it anew. */
    public void unloadChunk(int x, int z) { chunks.remove(net.minecraft.world.level.ChunkPos.m_45589_(x, z)); }
    public LevelChunk loadedChunk(int x, int z) { return chunks.get(net.minecraft.world.level.ChunkPos.m_45589_(x, z)); }
    protected void onChunkLoad(LevelChunk chunk) {}
    public Collection<LevelChunk> loadedChunks() { return new ArrayList<>(chunks.values()); }

    /** Block entities of one chunk. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(net.minecraft.world.level.ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
        blockEntities.forEach((pos, entity) -> { if (pos.m_123341_() >> 4 == chunk.f_45578_ && pos.m_123343_() >> 4 == chunk.f_45579_) found.put(pos, entity); });
        return found;
    }

    // Entities.

    @Override
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities)) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    /** getEntities(except, box, filter) */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = m_6443_(Entity.class, box, filter);
        found.remove(except);
        return found;
    }

    public List<Entity> allEntities() { return new ArrayList<>(entities); }

    /** isUnobstructed: no entity stands in the state's collision shape at pos */
    public boolean m_45752_(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        for (AABB box : state.getCollisionShape(this, pos, context).m_83299_()) {
            // Only item entities are ignored here; the game ignores every entity that does not
            // block building, not just items.
            if (!m_6443_(Entity.class, box.m_82338_(pos), entity -> !(entity instanceof net.minecraft.world.entity.item.ItemEntity)).isEmpty()) return false;
        }
        return true;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Entity entity : entities) if (entity instanceof Player player && player.m_20148_().equals(id)) return player;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof Player player) players.add(player);
        return players;
    }

    // Time and weather.

    /** getGameTime */
    public long m_46467_() { return gameTime; }
    /** getDayTime */
    public long m_46468_() { return dayTime; }
    /** isRaining */
    public boolean m_46471_() { return rainLevel > 0.2F; }
    /** isThundering */
    public boolean m_46470_() { return thunderLevel > 0.9F && m_46471_(); }
    /** setRainLevel */
    public void m_46734_(float level) { rainLevel = Math.max(0, Math.min(1, level)); }
    /** setThunderLevel */
    public void m_46707_(float level) { thunderLevel = Math.max(0, Math.min(1, level)); }
    /** getRainLevel */
    public float getRainLevel(float partialTick) { return rainLevel; }
    /** isRainingAt */
    public boolean m_46758_(BlockPos pos) {
        return m_46471_() && m_45527_(pos) && m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_()
                && m_204166_(pos).m_203334_().m_264600_(pos) == Biome.Precipitation.RAIN;
    }
    /** isDay */
    public boolean isDay() { return getSkyDarken() < 4; }
    /** isNight */
    public boolean isNight() { return !isDay(); }

    // Identity and the rest.

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public RandomSource getRandom() { return f_46441_; }
    @Override public WorldBorder m_6857_() { return border; }
    /** The biome of each 4x4x4 cell of a chunk, plains until the chunk's biomes are filled. */
    @SuppressWarnings("unchecked")
    public Holder<Biome>[] biomeCells(net.minecraft.world.level.ChunkPos chunk) {
        return biomes.computeIfAbsent(net.minecraft.world.level.ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_), key -> {
            Holder<Biome>[] cells = new Holder[16 * (getHeight() >> 2)];
            java.util.Arrays.fill(cells, Biomes.holder(Biomes.PLAINS));
            return cells;
        });
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        int qx = (pos.m_123341_() >> 2) & 3, qz = (pos.m_123343_() >> 2) & 3;
        int qy = Math.max(0, Math.min((getHeight() >> 2) - 1, (pos.m_123342_() - m_141937_()) >> 2));
        return biomeCells(new net.minecraft.world.level.ChunkPos(pos))[(qy * 4 + qz) * 4 + qx];
    }
    @Override public RegistryAccess m_9598_() { return new RegistryAccess(); }
    private final net.minecraft.world.item.crafting.RecipeManager recipes = new net.minecraft.world.item.crafting.RecipeManager();
    /** getRecipeManager: the recipes of the loaded data packs */
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return recipes; }
    /** getGameRules */
    public abstract GameRules m_46469_();
    /** getServer */
    public abstract MinecraftServer m_7654_();
    /** isInWorldBounds */
    public boolean m_46739_(BlockPos pos) { return !m_151570_(pos) && pos.m_123341_() >= -30000000 && pos.m_123343_() >= -30000000 && pos.m_123341_() < 30000000 && pos.m_123343_() < 30000000; }
    /** mayInteract */
    public boolean m_7966_(Player player, BlockPos pos) { return true; }
    /** getBlockRandomPos-free helper: the light-independent random of this level */
    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
