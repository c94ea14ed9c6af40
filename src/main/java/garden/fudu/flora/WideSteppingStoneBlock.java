/*
 * Builds a stepping stone out of count() single-block pieces, two wide and `length` rows long.
 * Each piece stores its PART index and FACING, so any piece can work back to the group's anchor
 * through offset and anchor and then visit every other piece. Collision shapes are read once from
 * a JSON resource, rotated to match the facing and cached. Removing any piece clears the rest of
 * its group, with a per-thread guard against re-entry. Scheduled ticks re-check the group and
 * clear lone pieces, and random ticks on part 0 raise MOSS on all pieces together.
 */
package garden.fudu.flora;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class WideSteppingStoneBlock extends Block implements SimpleWaterloggedBlock {
    /**
     * Values run from 0 to 5, enough for three rows; m_7898_ rejects any value at or above this
     * block's count(), so for length 2 the values 4 and 5 never survive.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 5);
    public static final IntegerProperty MOSS = SteppingStoneMoss.MOSS;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * Keyed "size:part"; each box holds six numbers (min x, y, z, then max x, y, z) in the 0–16
     * units that Block.m_49796_ takes, loaded once when the class initialises.
     */
    private static final Map<String, List<double[]>> BOXES = readBoxes();
    /**
     * Keyed "size:part:turns" and shared by every instance; the concurrent map lets shape lookups
     * from several threads fill it safely.
     */
    private static final Map<String, VoxelShape> SHAPES = new ConcurrentHashMap<>();
    /**
     * As a record it compares by level and anchor, so every piece of one group builds an equal key
     * for the REMOVING set.
     */
    private record Group(Level level, BlockPos anchor) {}
    // Groups currently being torn down on this thread, so removing one piece does not recurse through the others
    private static final ThreadLocal<Set<Group>> REMOVING = ThreadLocal.withInitial(HashSet::new);
    /**
     * Selects this block's BOXES entries and its tooltip key; length is the number of two-piece
     * rows.
     */
    public final String size;
    public final int length;

    public WideSteppingStoneBlock(String size, int length) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_60913_(1.5f, 6.0f).m_60955_().m_60977_());
        this.size = size;
        this.length = length;
        m_49959_(f_49792_.m_61090_().m_61124_(PART, 0).m_61124_(FACING, Direction.SOUTH)
                .m_61124_(MOSS, 0).m_61124_(WATERLOGGED, false));
    }

    /**
     * Each top-level JSON key maps to an array of six-number arrays; a missing resource, bad JSON
     * or a short box all end in the IllegalStateException below, which fails class initialisation.
     */
    private static Map<String, List<double[]>> readBoxes() {
        try (InputStreamReader reader = new InputStreamReader(WideSteppingStoneBlock.class
                .getResourceAsStream("/assets/fudu_flora/wide_stepping_stone_shapes.json"), StandardCharsets.UTF_8)) {
            Map<String, List<double[]>> out = new HashMap<>();
            for (var e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                List<double[]> boxes = new ArrayList<>();
                for (JsonElement element : e.getValue().getAsJsonArray()) {
                    double[] box = new double[6];
                    for (int i = 0; i < 6; i++) box[i] = element.getAsJsonArray().get(i).getAsDouble();
                    boxes.add(box);
                }
                out.put(e.getKey(), boxes);
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("Missing wide stepping stone geometry", e);
        }
    }

    /**
     * Counts quarter turns away from SOUTH; SOUTH and the vertical directions all give 0.
     */
    static int turns(Direction facing) {
        return switch (facing) {
            case WEST -> 1;
            case NORTH -> 2;
            case EAST -> 3;
            default -> 0;
        };
    }

    // Parts are laid out two wide along z, then rotated a quarter turn per step of facing
    public static BlockPos offset(BlockPos anchor, int part, Direction facing) {
        // Worked case: part 3 starts at x=1, z=1; facing WEST gives one turn, (x, z) → (-z, x), so
        // the piece sits at anchor + (-1, 0, 1).
        int x = part % 2;
        int z = part / 2;
        for (int i = 0; i < turns(facing); i++) {
            int t = -z;
            z = x;
            x = t;
        }
        return anchor.m_7918_(x, 0, z);
    }

    /**
     * Subtracts the piece's own offset from its position; part 3 facing WEST at (10, 64, 10) gives
     * anchor (11, 64, 9).
     */
    public BlockPos anchor(BlockState state, BlockPos pos) {
        BlockPos off = offset(BlockPos.f_121853_, state.m_61143_(PART), state.m_61143_(FACING));
        return pos.m_121996_(off);
    }

    public int count() {
        return length * 2;
    }

    /**
     * A piece counts only if it is this exact block with the expected index and facing, so an
     * adjacent group of the same block is not taken for part of this one.
     */
    boolean member(BlockState state, int index, Direction facing) {
        return state.m_60713_(this) && state.m_61143_(PART) == index && state.m_61143_(FACING) == facing;
    }

    /**
     * Checked before complete reads any states, so an unloaded piece is never judged missing.
     */
    boolean loaded(LevelReader level, BlockPos anchor, Direction facing) {
        for (int i = 0; i < count(); i++) if (!level.m_46805_(offset(anchor, i, facing))) return false;
        return true;
    }

    boolean complete(LevelReader level, BlockPos anchor, Direction facing) {
        for (int i = 0; i < count(); i++) {
            if (!member(level.m_8055_(offset(anchor, i, facing)), i, facing)) return false;
        }
        return true;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(PART, FACING, MOSS, WATERLOGGED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int part = state.m_61143_(PART);
        int turns = turns(state.m_61143_(FACING));
        // Size is part of the key because the cache is static and shared across all sizes.
        String key = size + ":" + part + ":" + turns;
        return SHAPES.computeIfAbsent(key, shapeKey -> {
            VoxelShape result = Shapes.m_83040_();
            for (double[] original : BOXES.get(size + ":" + part)) {
                double[] a = original.clone();
                // Each turn maps (x, z) to (16 − z, x) for both corners and swaps which corner is
                // the minimum; a box x 0–4, z 2–16 becomes x 0–14, z 0–4, matching the turn used
                // by offset.
                for (int t = 0; t < turns; t++) a = new double[]{16 - a[5], a[1], a[0], 16 - a[2], a[4], a[3]};
                result = Shapes.m_83110_(result, Block.m_49796_(a[0], a[1], a[2], a[3], a[4], a[5]));
            }
            return result;
        });
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // A part beyond this block's count() never survives; otherwise the state at pos.m_7495_()
        // must pass m_60783_ for its Direction.UP face.
        return state.m_61143_(PART) < count() && level.m_8055_(pos.m_7495_())
                .m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.m_61143_(WATERLOGGED))
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        level.m_186460_(pos, this, 1);
        return state;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        // Only runs when a different block was replaced, so changing MOSS or other properties does
        // not reschedule; the check then runs after the item has set every piece.
        if (!level.f_46443_ && !oldState.m_60713_(this)) level.m_186460_(pos, this, 1);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (!newState.m_60713_(this) && !level.f_46443_) {
            BlockPos anchor = anchor(state, pos);
            Group group = new Group(level, anchor);
            Set<Group> guard = REMOVING.get();
            // add returns false while this group is already being torn down on this thread, so the
            // nested m_6810_ calls fired by the loop below skip the teardown.
            if (guard.add(group)) try {
                Direction facing = state.m_61143_(FACING);
                for (int i = 0; i < count(); i++) {
                    BlockPos target = offset(anchor, i, facing);
                    // This position is already being replaced by the caller.
                    if (target.equals(pos)) continue;
                    BlockState other = level.m_8055_(target);
                    // Each other piece becomes the block of its own fluid, so waterlogged pieces
                    // leave water behind; flag 2 defers neighbour updates until every piece is
                    // gone.
                    if (member(other, i, facing))
                        level.m_7731_(target, other.m_60819_().m_76188_(), 2);
                }
                // Only after all pieces are cleared does each position get m_46672_ and, where the
                // fluid passes m_76170_, a water tick.
                for (int i = 0; i < count(); i++) {
                    BlockPos target = offset(anchor, i, facing);
                    level.m_46672_(target, this);
                    if (level.m_6425_(target).m_76170_())
                        level.m_186469_(target, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
                }
            } finally {
                // Runs even if a step throws, so the group is not left marked and can be removed
                // again later.
                guard.remove(group);
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos anchor = anchor(state, pos);
        Direction facing = state.m_61143_(FACING);
        if (!loaded(level, anchor, facing)) {
            level.m_186460_(pos, this, 40);
            return;
        }
        if (!complete(level, anchor, facing)) {
            level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
            return;
        }
        for (int i = 0; i < count(); i++) {
            BlockPos target = offset(anchor, i, facing);
            BlockState piece = level.m_8055_(target);
            if (!piece.m_60710_(level, target)) {
                level.m_46961_(pos, true);
                return;
            }
        }
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The scheduled-tick check runs first and may remove the piece, hence the state is re-read
        // before moss growth.
        m_213897_(state, level, pos, random);
        // Only part 0 with MOSS below 3 grows moss, so each group grows at most once per random
        // tick.
        if (!level.m_8055_(pos).m_60713_(this) || state.m_61143_(PART) != 0 || state.m_61143_(MOSS) >= 3) return;
        Direction facing = state.m_61143_(FACING);
        // pos can act as the anchor because part 0 has a zero offset.
        if (!loaded(level, pos, facing) || !complete(level, pos, facing)) return;
        boolean wet = false;
        for (int i = 0; i < count(); i++) {
            BlockPos target = offset(pos, i, facing);
            if (SteppingStoneMoss.wet(level, target, level.m_8055_(target))) {
                wet = true;
                break;
            }
        }
        // One wet piece is enough; growth then happens with a 1-in-8 chance.
        if (wet && random.m_188503_(8) == 0) {
            for (int i = 0; i < count(); i++) {
                BlockPos target = offset(pos, i, facing);
                // Every piece gets the anchor's value plus one, bringing all pieces back into step
                // even if their MOSS values differed.
                level.m_7731_(target, level.m_8055_(target).m_61124_(MOSS, state.m_61143_(MOSS) + 1), 2);
            }
        }
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot move a single piece and separate it from its group.
        return PushReaction.BLOCK;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // PART is kept; offset and the shape both derive the new layout from FACING alone.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    // Mirroring also swaps the left and right piece of each row
    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // part / 2 * 2 keeps the row and 1 − part % 2 flips the column: part 2 becomes 3, part 5
        // becomes 4.
        return mirror == Mirror.NONE ? state : state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)))
                .m_61124_(PART, state.m_61143_(PART) / 2 * 2 + 1 - state.m_61143_(PART) % 2);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> lines, TooltipFlag flag) {
        // For example, a size of "wide" gives the key tooltip.fudu_flora.wide_stepping_stone.
        lines.add(Component.m_237115_("tooltip.fudu_flora." + size + "_stepping_stone"));
    }
}
