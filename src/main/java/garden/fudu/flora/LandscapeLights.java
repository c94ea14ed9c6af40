/*
 * Registers eight directional landscape light blocks and keeps each one's lit flag in step with
 * its Mode and the time of day. Fixture.sync recomputes the lit flag and, in AUTO mode, schedules
 * another block tick CHECK_INTERVAL ahead, so an AUTO light polls for night through repeated
 * scheduled ticks. To restart that loop for lights in loaded chunks, LoadedChunks queues each
 * chunk as it loads. At the end of later server ticks, restoreTimers then schedules a staggered
 * tick for each Managed block that has none pending. Player use either changes the tilt or forces
 * the light on or off.
 */
package garden.fudu.flora;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

public final class LandscapeLights {

    /**
     * Color names combined with each shape in register; their order here fixes the registration
     * order.
     */
    public static final String[] COLORS = {"green", "blue", "yellow", "red"};
    /**
     * Registered fixtures by id, filled only in register; the LinkedHashMap keeps spotlights
     * first, then floodlights, each in COLORS order, for code that iterates it, such as the shader
     * support.
     */
    public static final Map<String, RegistryObject<Block>> LIGHTS = new LinkedHashMap<>();
    /**
     * Tilt steps 0 to 2; using a fixture cycles through them and reports the angle 15 + 30 × tilt,
     * that is 15, 45 or 75.
     */
    public static final IntegerProperty TILT = IntegerProperty.m_61631_("tilt", 0, 2);
    /**
     * restoreTimers treats blocks implementing this as timer owners, and mode lets callers switch
     * a light's Mode at a position.
     */
    public interface Managed { void mode(ServerLevel level, BlockPos pos, Mode mode); }

    /**
     * AUTO follows night(), ALWAYS_ON is always lit and OFF never is; enabled applies these rules.
     */
    public enum Mode implements StringRepresentable {
        AUTO("auto"),
        ALWAYS_ON("always_on"),
        OFF("off");

        private final String id;
        Mode(String id) { this.id = id; }

        /**
         * Serialized name used for the light_mode state property and as the suffix of the chat
         * message key.
         */
        @Override
        public String m_7912_() { return id; }
    }

    public static final EnumProperty<Mode> MODE = EnumProperty.m_61587_("light_mode", Mode.class);

    /**
     * Ticks between AUTO re-checks in sync, and the upper bound of the staggered first delay in
     * restoreTimers.
     */
    public static final int CHECK_INTERVAL = 20;

    /**
     * Assigned only in register, so it stays null until that runs.
     */
    public static RegistryObject<Item> DEBUG_STICK;

    /**
     * True for any Managed block, except that a StreetlightBlock counts only when its style field
     * is 0 or more; restoreTimers uses this both as the section filter and for each position.
     */
    private static boolean timerOwner(BlockState state) {
        return state.m_60734_() instanceof Managed
                && (!(state.m_60734_() instanceof StreetlightBlock lamp) || lamp.style >= 0);
    }

    /**
     * Creates 2 shapes × 4 colors = 8 fixtures with ids such as green_landscape_spotlight, each
     * with a block item of the same id; the item supplier resolves its block through entry.get()
     * when the item is built, rather than capturing a block earlier.
     */
    public static void register() {
        DEBUG_STICK = FuduFlora.ITEMS.register("landscape_light_debug_stick", LandscapeLightDebugStick::new);
        for (String shape : List.of("spotlight", "floodlight")) {
            for (String color : COLORS) {
                String id = color + "_landscape_" + shape;
                RegistryObject<Block> entry = FuduFlora.BLOCKS.register(id, () -> new Fixture(color, shape));
                LIGHTS.put(id, entry);
                FuduFlora.ITEMS.register(id, () -> new BlockItem(entry.get(), new Item.Properties()));
            }
        }
    }

    /**
     * floorMod keeps even a negative time value in 0..23999; night runs from 13000 up to but not
     * including 23000, so 37000 maps to 13000 and counts as night, while 23000 does not.
     */
    public static boolean night(Level level) {
        long time = Math.floorMod(level.m_46468_(), 24000);
        return time >= 13000 && time < 23000;
    }

    /**
     * && binds tighter than ||, so this reads ALWAYS_ON or (AUTO and night); OFF is never enabled.
     */
    public static boolean enabled(Level level, Mode mode) {
        return mode == Mode.ALWAYS_ON || mode == Mode.AUTO && night(level);
    }

    /**
     * Walks every block of a chunk and schedules a tick for each timer owner that has none
     * pending, which restarts the AUTO polling loop in sync.
     */
    public static void restoreTimers(ServerLevel level, LevelChunk chunk) {
        LevelChunkSection[] sections = chunk.m_7103_();
        for (int section = 0; section < sections.length; section++) {
            LevelChunkSection lot = sections[section];
            // Skips a section when the first check is true or the section-level timerOwner test
            // fails, which avoids scanning its 16×16×16 = 4096 positions.
            if (lot.m_188008_() || !lot.m_63002_(LandscapeLights::timerOwner)) continue;

            // Turns the array index into the section coordinate and shifts it left 4 (×16) to get
            // the section's lowest block Y; a section coordinate of -4 gives y0 = -64.
            int y0 = level.m_151568_(section) << 4;
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++) {
                        // The section test does not locate positions, so each position is checked
                        // again.
                        if (!timerOwner(lot.m_62982_(x, y, z))) continue;
                        Block fixture = lot.m_62982_(x, y, z).m_60734_();
                        // Local x and z are offset by the chunk's base block X and Z to give world
                        // coordinates.
                        BlockPos p = new BlockPos(chunk.m_7697_().m_45604_() + x, y0 + y, chunk.m_7697_().m_45605_() + z);
                        // The delay is 1 + floorMod(packed position, 20), so 1 to 20 ticks and
                        // never 0; a position packing to 45 waits 6 ticks, which spreads the
                        // restored lights of one chunk across the interval instead of having them
                        // all check on the same tick.
                        if (!level.m_183326_().m_183582_(p, fixture))
                            level.m_186460_(p, fixture, 1 + Math.floorMod(p.m_121878_(), CHECK_INTERVAL));
                    }
        }
    }

    @Mod.EventBusSubscriber(modid = "fudu_flora")
    public static final class LoadedChunks {

        /**
         * Chunks waiting for restoreTimers; weak references let an unloaded chunk be garbage
         * collected while it is still queued, and the concurrent queue allows adds and polls from
         * different threads.
         */
        private static final ConcurrentLinkedQueue<WeakReference<LevelChunk>> PENDING = new ConcurrentLinkedQueue<>();

        /**
         * Lets other code queue a chunk the same way the load handler does.
         */
        public static void queue(LevelChunk chunk) {
            PENDING.add(new WeakReference<>(chunk));
        }

        @SubscribeEvent
        public static void loaded(ChunkEvent.Load event) {
            // Queues only full chunks of server levels; client levels and other chunk types are
            // ignored.
            if (event.getLevel() instanceof ServerLevel && event.getChunk() instanceof LevelChunk chunk)
                PENDING.add(new WeakReference<>(chunk));
        }

        @SubscribeEvent
        public static void tick(TickEvent.ServerTickEvent event) {
            // Runs the work once per server tick, in the end phase.
            if (event.phase != TickEvent.Phase.END) return;
            ArrayList<WeakReference<LevelChunk>> deferred = new ArrayList<>();
            // Examines at most 64 queued entries per tick, which spreads the block scans over
            // several ticks when many chunks load at once.
            for (int i = 0; i < 64; i++) {
                WeakReference<LevelChunk> ref = PENDING.poll();
                if (ref == null) break;
                LevelChunk chunk = ref.get();
                // Entries whose chunk has been collected, or whose level is not a ServerLevel of
                // this server, are dropped and not requeued.
                if (chunk != null && chunk.m_62953_() instanceof ServerLevel level && level.m_7654_() == event.getServer()) {
                    // Scans only once the level's chunk source returns this very chunk object for
                    // its coordinates; until then the entry is kept for a later tick.
                    if (level.m_7726_().m_7131_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) == chunk)
                        LandscapeLights.restoreTimers(level, chunk);
                    else
                        deferred.add(ref);
                }
            }
            // Deferred entries go back only after the loop, so the same unready chunk cannot be
            // polled again within this tick and use up the 64 slots.
            PENDING.addAll(deferred);
        }

        @SubscribeEvent
        public static void stopped(ServerStoppedEvent event) {
            // Discards anything still queued so that entries are not carried over after the server
            // stops.
            PENDING.clear();
        }
    }

    /**
     * A directional, waterloggable landscape light; its lit flag drives the emitted light level,
     * and sync keeps that flag in line with the Mode.
     */
    public static final class Fixture extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock, Managed {
        /**
         * Read by the shader support to choose a material id.
         */
        public final String color;
        public final String shape;

        Fixture(String color, String shape) {
            // Emission is read per state: 15 when the lit flag is set, 0 otherwise; strength is
            // 1.5, with a blast resistance of 6.0.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(1.5F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(BlockStateProperties.f_61443_) ? 15 : 0));
            this.color = color;
            this.shape = shape;
            // The default state faces north with the middle tilt, AUTO mode, unlit and not
            // waterlogged; placement then overrides facing, lit and waterlogged.
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                    .m_61124_(TILT, 1)
                    .m_61124_(MODE, Mode.AUTO)
                    .m_61124_(BlockStateProperties.f_61443_, false)
                    .m_61124_(BlockStateProperties.f_61362_, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(HorizontalDirectionalBlock.f_54117_, TILT, MODE,
                    BlockStateProperties.f_61443_, BlockStateProperties.f_61362_);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // Faces opposite the placer's horizontal direction, starts lit if it is already night
            // (matching the AUTO default), and is waterlogged when the fluid at the target
            // position is Fluids.f_76193_.
            return m_49966_()
                    .m_61124_(HorizontalDirectionalBlock.f_54117_, context.m_8125_().m_122424_())
                    .m_61124_(BlockStateProperties.f_61443_, night(context.m_43725_()))
                    .m_61124_(BlockStateProperties.f_61362_,
                            context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
        }

        /**
         * Reconciles the lit flag with enabled() for the current mode and, in AUTO, keeps one tick
         * queued CHECK_INTERVAL ahead, which makes the tick handler loop; ALWAYS_ON and OFF end
         * the loop until a mode change calls sync again.
         */
        private void sync(ServerLevel level, BlockPos pos) {
            BlockState state = level.m_8055_(pos);
            // Returns if the block at pos has been replaced, so a stale tick or call does nothing.
            if (!state.m_60713_(this)) return;

            boolean lit = enabled(level, state.m_61143_(MODE));
            // Writes only when the flag changes, which avoids a block update every 20 ticks when
            // nothing has changed.
            if (state.m_61143_(BlockStateProperties.f_61443_) != lit)
                level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, lit), 3);

            // Only AUTO needs polling; the pending check leaves an existing tick in place instead
            // of adding another.
            if (state.m_61143_(MODE) == Mode.AUTO && !level.m_183326_().m_183582_(pos, this))
                level.m_186460_(pos, this, CHECK_INTERVAL);
        }

        @Override
        public void mode(ServerLevel level, BlockPos pos, Mode mode) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(this)) return;

            level.m_7731_(pos, state
                    .m_61124_(MODE, mode)
                    .m_61124_(BlockStateProperties.f_61443_, enabled(level, mode)), 3);
            sync(level, pos);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
            super.m_6807_(state, level, pos, oldState, moving);
            // Starts the loop only when the block is newly placed; changes among this block's own
            // states (tilt, mode, lit) have the same block as oldState and do not call sync here.
            if (level instanceof ServerLevel server && !oldState.m_60713_(this)) sync(server, pos);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource ignored) {
            // Each scheduled tick re-checks the light and, in AUTO, queues the next tick.
            sync(level, pos);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) {
            // Returns the same box for every facing and tilt: 2 to 14 on x and z and 0 to 14 on y,
            // in sixteenths of a block.
            return Block.m_49796_(2, 0, 2, 14, 14, 14);
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rotation) {
            return state.m_61124_(HorizontalDirectionalBlock.f_54117_,
                    rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
        }

        @Override
        public BlockState m_6943_(BlockState state, Mirror mirror) {
            // Mirroring is applied as the rotation the mirror gives for the current facing, so
            // only the facing changes.
            return state.m_60717_(mirror.m_54846_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
        }

        @Override
        public FluidState m_5888_(BlockState state) {
            // A waterlogged fixture reports a still source of that fluid; otherwise it uses the
            // parent's fluid state.
            return state.m_61143_(BlockStateProperties.f_61362_)
                    ? Fluids.f_76193_.m_76068_(false)
                    : super.m_5888_(state);
        }

        @Override
        public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            // While the block is waterlogged, any neighbour change schedules a fluid tick with
            // that fluid's own delay, so the surrounding fluid keeps updating.
            if (state.m_61143_(BlockStateProperties.f_61362_))
                level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
            return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                        InteractionHand hand, BlockHitResult hit) {
            // Only an empty hand or the wrench adjusts the light.
            if (!player.m_21120_(hand).m_41619_() && !player.m_21120_(hand).m_150930_(Streetlights.WRENCH.get()))
                return InteractionResult.PASS;
            // Players who may not build, or may not interact at pos, get FAIL rather than PASS, so
            // the interaction ends here.
            if (!player.m_36326_() || !level.m_7966_(player, pos))
                return InteractionResult.FAIL;

            if (level instanceof ServerLevel server) {
                if (player.m_6144_()) {
                    // Sneak-use forces the opposite of what is shown: a lit light goes OFF and an
                    // unlit one goes ALWAYS_ON; this branch never picks AUTO, so an AUTO light at
                    // night becomes OFF and by day becomes ALWAYS_ON.
                    Mode next = state.m_61143_(BlockStateProperties.f_61443_) ? Mode.OFF : Mode.ALWAYS_ON;
                    mode(server, pos, next);
                    player.m_5661_(Component.m_237115_("message.fudu_flora.light_mode." + next.m_7912_()), true);
                } else {
                    // Cycles tilt 0 → 1 → 2 → 0; the write keeps the same block, so onPlace does
                    // not sync, and sync is called here to check the lit flag and the AUTO tick.
                    BlockState next = state.m_61122_(TILT);
                    level.m_7731_(pos, next, 3);
                    sync(server, pos);
                    player.m_5661_(Component.m_237110_("message.fudu_flora.light_tilt", 15 + next.m_61143_(TILT) * 30), true);
                }
            }
            // Both sides return the sided result derived from the client-side flag; only the
            // server changes any state.
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }
}
