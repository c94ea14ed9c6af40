/*
 * A climbing plant block that can stand on the floor, cling to a wall or hang from a ceiling. It
 * keeps its distance from the root in REACH and a flowering flag in BLOOM. Placement, neighbour
 * updates, ticks and bone meal all go through the survival rule in m_7898_ and through fit, which
 * recomputes THIN from the block behind or above so the outline can reach into a thin support.
 * Growth starts in grow, which tries fixed sequences of nearby spots through place and hang, each
 * writing a fitted state; chains hanging below a TrellisBlock are capped by a per-position limit
 * of one or two. Bone meal on a flowering block walks the connected vine, including matching
 * TrellisVines blocks, and grows or blooms the farthest-reaching tip first.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ClimbingGardenBlock extends Block implements BonemealableBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.f_61376_;
    public static final BooleanProperty BLOOM = BooleanProperty.m_61465_("flowering");
    public static final BooleanProperty THIN = BooleanProperty.m_61465_("thin_support");
    /**
     * Each grown block takes its parent's REACH plus one, and growth refuses to go past 12, the
     * top of this range, so no out-of-range value reaches with().
     */
    public static final IntegerProperty REACH = IntegerProperty.m_61631_("reach", 0, 12);
    /**
     * Compared against "wisteria" to enable the flower behaviour, and mixed into the hanging limit
     * so that different species under the same trellis can get different limits.
     */
    public final String species;

    public ClimbingGardenBlock(String species) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50191_).m_60977_().m_60910_());
        this.species = species;
        // The default is floor-mounted, facing north, not flowering, not thin, reach 0; m_5573_
        // overrides face and facing on placement.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
            .m_61124_(FACE, AttachFace.FLOOR).m_61124_(BLOOM, false).m_61124_(THIN, false).m_61124_(REACH, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(FACING, FACE, BLOOM, THIN, REACH);
    }

    /**
     * Recomputes only THIN. A ceiling state is thin when the block above counts as support; a wall
     * state is thin when the block behind it in FACING is a TrellisBlock whose part is not "roof"
     * or carries tag f_13039_; a floor state is never thin. Callers compare the result with the
     * old state and write only on change.
     */
    private BlockState fit(BlockState state, LevelReader level, BlockPos pos) {
        if (state.m_61143_(FACE) == AttachFace.CEILING) {
            return state.m_61124_(THIN, support(level, pos.m_7494_(), Direction.UP));
        }
        if (state.m_61143_(FACE) != AttachFace.WALL) {
            return state.m_61124_(THIN, false);
        }
        BlockState rear = level.m_8055_(pos.m_121945_(state.m_61143_(FACING)));
        boolean widePost = rear.m_60734_() instanceof TrellisBlock trellis && !trellis.part.equals("roof");
        return state.m_61124_(THIN, widePost || rear.m_204336_(BlockTags.f_13039_));
    }

    /**
     * Accepts any TrellisBlock, any block tagged f_13039_, or a block that passes m_60783_ on its
     * side facing back toward the plant, the opposite of face.
     */
    static boolean support(LevelReader level, BlockPos pos, Direction face) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() instanceof TrellisBlock || state.m_204336_(BlockTags.f_13039_)
            || state.m_60783_(level, pos, face.m_122424_());
    }

    // Mixes the root position with the species into a stable limit of one or two hanging blocks.
    public int trellisHangingLimit(BlockPos pos) {
        // Operator precedence multiplies species.hashCode() by the constant before the XOR with
        // the packed position, so the species enters only through that product.
        long x = pos.m_121878_() ^ species.hashCode() * -7046029254386353131L;
        x = (x ^ (x >>> 30)) * -4658895280553007687L;
        x = (x ^ (x >>> 27)) * -7723592293110705685L;
        // Only the lowest bit of the mixed value is kept, giving 1 or 2; the same position and
        // species always give the same limit.
        return 1 + (int) ((x ^ (x >>> 31)) & 1L);
    }

    /**
     * Counts pos itself plus each ceiling-hanging block of this type stacked above it until a
     * TrellisBlock is reached, then compares that count with the limit of the block directly under
     * the trellis. For example, pos below one hanging vine that hangs from a trellis gives chain
     * 2, which is allowed only where the limit is 2. Any other block above, or reaching the top of
     * the level, allows it. pos need not hold a vine yet, so this also vets empty candidate spots.
     */
    boolean withinTrellisHangingLimit(LevelReader level, BlockPos pos) {
        int chain = 1;
        for (BlockPos above = pos; above.m_123342_() < level.m_151558_(); above = above.m_7494_()) {
            BlockState state = level.m_8055_(above.m_7494_());
            if (state.m_60734_() instanceof TrellisBlock) return chain <= trellisHangingLimit(above);
            if (!state.m_60713_(this) || state.m_61143_(FACE) != AttachFace.CEILING) return true;
            chain++;
        }
        return true;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Floor needs ground below that has tag f_144274_ or is one of the three listed blocks.
        // Wall needs support in FACING. Ceiling needs support above or another ceiling-hanging
        // block of this type, which lets chains hang below one another.
        return switch (state.m_61143_(FACE)) {
            case FLOOR -> level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_144274_)
                || level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50093_)
                || level.m_8055_(pos.m_7495_()).m_60713_(LeafLitterContent.DIRT.get())
                || level.m_8055_(pos.m_7495_()).m_60713_(LeafLitterContent.FARMLAND.get());
            case WALL -> support(level, pos.m_121945_(state.m_61143_(FACING)), state.m_61143_(FACING));
            case CEILING -> support(level, pos.m_7494_(), Direction.UP)
                || level.m_8055_(pos.m_7494_()).m_60713_(this)
                    && level.m_8055_(pos.m_7494_()).m_61143_(FACE) == AttachFace.CEILING;
        };
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Clicking an underside hangs the plant; clicking a side attaches it to the wall with
        // FACING pointing back at the clicked block; a top face keeps the floor default. Returning
        // null refuses the placement when the survival rule fails.
        BlockState state = m_49966_();
        Direction face = context.m_43719_();
        if (face == Direction.DOWN) state = state.m_61124_(FACE, AttachFace.CEILING);
        else if (face.m_122434_().m_122479_()) {
            state = state.m_61124_(FACE, AttachFace.WALL).m_61124_(FACING, face.m_122424_());
        }
        return state.m_60710_(context.m_43725_(), context.m_8083_())
            ? fit(state, context.m_43725_(), context.m_8083_()) : null;
    }

    @Override
    public BlockState m_7417_(
        BlockState state, Direction direction, BlockState neighbor,
        LevelAccessor level, BlockPos pos, BlockPos neighborPos
    ) {
        // Any neighbour change re-runs the survival rule; failing replaces the block with the
        // default state of Blocks.f_50016_, otherwise only THIN is refitted.
        return state.m_60710_(level, pos)
            ? fit(state, level, pos) : Blocks.f_50016_.m_49966_();
    }

    @Override
    public VoxelShape m_5940_(
        BlockState state, BlockGetter level, BlockPos pos,
        CollisionContext context
    ) {
        // Coordinates are in sixteenths of a block.
        if (state.m_61143_(FACE) == AttachFace.FLOOR) return Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 12.0D, 13.0D);
        if (state.m_61143_(FACE) == AttachFace.CEILING) {
            VoxelShape rope = Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 16.0D, 13.0D);
            if (!state.m_61143_(THIN)) return rope;
            return Shapes.m_83110_(rope, Block.m_49796_(0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D));
        }
        // Wall shapes are a plate 2 thick against the FACING side, shifted 6 further out when
        // THIN. For example, NORTH spans z 0..2 normally but z -6..-4 when thin, sitting on the
        // support behind.
        double offset = state.m_61143_(THIN) ? 6.0D : 0.0D;
        return switch (state.m_61143_(FACING)) {
            case NORTH -> Block.m_49796_(0.0D, 0.0D, -offset, 16.0D, 16.0D, 2.0D - offset);
            case SOUTH -> Block.m_49796_(0.0D, 0.0D, 14.0D + offset, 16.0D, 16.0D, 16.0D + offset);
            case EAST -> Block.m_49796_(14.0D + offset, 0.0D, 0.0D, 16.0D + offset, 16.0D, 16.0D);
            default -> Block.m_49796_(-offset, 0.0D, 0.0D, 2.0D - offset, 16.0D, 16.0D);
        };
    }

    private BlockState wall(Direction direction, BlockState parent) {
        return child(parent).m_61124_(FACE, AttachFace.WALL).m_61124_(FACING, direction);
    }

    /**
     * Builds a fresh default state one step further from the root that inherits BLOOM; the caller
     * sets face and facing. Callers keep the parent's REACH below 12, since 13 is outside the
     * property range.
     */
    private BlockState child(BlockState parent) {
        return m_49966_().m_61124_(REACH, parent.m_61143_(REACH) + 1).m_61124_(BLOOM, parent.m_61143_(BLOOM));
    }

    /**
     * Refuses a target that fails the m_46805_ or m_151570_ level checks, is not empty per
     * m_60795_, fails the survival rule, or, for a hanging state, would exceed the trellis hanging
     * limit. Otherwise it writes the fitted state with flag 3.
     */
    private boolean place(ServerLevel level, BlockPos pos, BlockState state) {
        if (!level.m_46805_(pos) || level.m_151570_(pos) || !level.m_8055_(pos).m_60795_()) return false;
        if (!state.m_60710_(level, pos)) return false;
        if (state.m_61143_(FACE) == AttachFace.CEILING && !withinTrellisHangingLimit(level, pos)) return false;
        level.m_7731_(pos, fit(state, level, pos), 3);
        return true;
    }

    boolean hang(ServerLevel level, BlockPos pos, int reach, boolean bloom) {
        // A reach above 12 is rejected here, before with() could receive an out-of-range value.
        if (reach > 12 || !withinTrellisHangingLimit(level, pos)) return false;
        BlockState candidate = m_49966_().m_61124_(FACE, AttachFace.CEILING)
            .m_61124_(REACH, reach).m_61124_(BLOOM, bloom);
        BlockState current = level.m_8055_(pos);
        // Wisteria may replace a WISTERIA_HANGING block in place, because place would reject the
        // occupied spot.
        if (species.equals("wisteria") && current.m_60713_(GardenExpansion.WISTERIA_HANGING.get())
            && candidate.m_60710_(level, pos)) {
            level.m_7731_(pos, fit(candidate, level, pos), 3);
            return true;
        }
        return place(level, pos, candidate);
    }

    public boolean grow(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        // TrellisVines.enterFrom gets the first say, and a non-null answer is final. Each later
        // attempt returns on its first success.
        Boolean frame = TrellisVines.enterFrom(level, pos, state);
        if (frame != null) return frame;
        if (state.m_61143_(REACH) >= 12) return false;
        if (state.m_61143_(FACE) == AttachFace.CEILING) {
            if (!withinTrellisHangingLimit(level, pos)) return false;
            // A random start among the four sides spreads sideways growth evenly; a side is used
            // only when the block above it counts as support.
            int offset = random.m_188503_(4);
            Direction[] sides = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
            for (int i = 0; i < 4; i++) {
                BlockPos side = pos.m_121945_(sides[(i + offset) % 4]);
                if (support(level, side.m_7494_(), Direction.UP)
                    && hang(level, side, state.m_61143_(REACH) + 1, state.m_61143_(BLOOM))) {
                    return true;
                }
            }
            // Failing that, the vine extends straight down. Under a trellis it then climbs to a
            // wall spot diagonally above: beside must be empty, and the wall state faces back
            // toward the trellis above pos.
            if (hang(level, pos.m_7495_(), state.m_61143_(REACH) + 1, state.m_61143_(BLOOM))) return true;
            if (level.m_8055_(pos.m_7494_()).m_60734_() instanceof TrellisBlock) {
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    BlockPos beside = pos.m_121945_(side);
                    BlockPos above = beside.m_7494_();
                    if (level.m_8055_(beside).m_60795_()
                        && support(level, above.m_7494_(), Direction.UP)
                        && place(level, above, wall(side.m_122424_(), state))) return true;
                }
            }
            return false;
        }
        if (state.m_61143_(FACE) == AttachFace.WALL) {
            // A wall vine that has reached the underside of a trellis turns itself into a hanging
            // one in place, keeping its REACH.
            if (level.m_8055_(pos.m_7494_()).m_60734_() instanceof TrellisBlock) {
                BlockState hanging = state.m_61124_(FACE, AttachFace.CEILING);
                if (hanging.m_60710_(level, pos)) {
                    level.m_7731_(pos, fit(hanging, level, pos), 3);
                    return true;
                }
            }
            // To climb, a wall vine keeps its facing, while a floor vine tries each horizontal
            // facing until one can survive.
            if (place(level, pos.m_7494_(), wall(state.m_61143_(FACING), state))) return true;
        } else {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (place(level, pos.m_7494_(), wall(direction, state))) return true;
            }
        }
        // Next the vine tries to hang from the block above; after that, a wall vine tries to
        // spread along the same wall to the two perpendicular neighbours.
        if (place(level, pos.m_7494_(), child(state).m_61124_(FACE, AttachFace.CEILING))) return true;
        if (state.m_61143_(FACE) == AttachFace.WALL) {
            Direction facing = state.m_61143_(FACING);
            for (Direction side : new Direction[]{facing.m_122427_(), facing.m_122428_()}) {
                if (place(level, pos.m_121945_(side), wall(facing, state))) return true;
            }
        }
        return false;
    }

    private boolean flowers(ServerLevel level, BlockPos pos, BlockState state) {
        // Only a blooming wisteria on a ceiling drapes flowers, into the air directly below; under
        // a trellis the flowers count towards the hanging limit.
        if (!species.equals("wisteria") || state.m_61143_(FACE) != AttachFace.CEILING || !state.m_61143_(BLOOM)
            || !level.m_8055_(pos.m_7495_()).m_60795_() || !withinTrellisHangingLimit(level, pos.m_7495_())) return false;
        level.m_7731_(pos.m_7495_(), GardenExpansion.WISTERIA_HANGING.get().m_49966_(), 3);
        return true;
    }

    boolean feedTips(ServerLevel level, BlockPos feeder, RandomSource random) {
        // A breadth-first search over all six directions collects loaded blocks of this type and
        // TrellisVines blocks that match the species. The size check runs only before each
        // dequeue, so the set can pass 256 by up to five.
        Set<BlockPos> vine = new LinkedHashSet<>();
        ArrayDeque<BlockPos> visit = new ArrayDeque<>();
        vine.add(feeder);
        visit.add(feeder);
        while (!visit.isEmpty() && vine.size() < 256) {
            BlockPos current = visit.remove();
            for (Direction direction : Direction.values()) {
                BlockPos next = current.m_121945_(direction);
                if (vine.contains(next) || !level.m_46805_(next)) continue;
                if (level.m_8055_(next).m_60713_(this) || TrellisVines.matches(level.m_8055_(next), species)) {
                    vine.add(next);
                    visit.add(next);
                }
            }
        }
        // Every block of this type is refitted before growing, and only changed states are
        // written.
        for (BlockPos member : vine) {
            BlockState state = level.m_8055_(member);
            if (!state.m_60713_(this)) continue;
            BlockState fitted = fit(state, level, member);
            if (!fitted.equals(state)) level.m_7731_(member, fitted, 3);
        }
        // Farthest-reaching and highest blocks are tried first.
        ArrayList<BlockPos> tips = new ArrayList<>(vine);
        // reversed() flips both keys, so REACH descends and, among equal REACH, higher Y comes
        // first; the sort is stable, so full ties keep search order.
        tips.sort(Comparator.comparingInt(
            (BlockPos pos) -> level.m_8055_(pos).m_61143_(REACH)
        ).thenComparingInt(Vec3i::m_123342_).reversed());
        // Only the first tip that manages to grow does so in each call; trellis tips delegate to
        // TrellisVines.grow.
        for (BlockPos tip : tips) {
            BlockState state = level.m_8055_(tip);
            if (state.m_60734_() instanceof TrellisBlock
                ? TrellisVines.grow(level, tip, state, random)
                : grow(level, tip, state, random)) return true;
        }
        // When nothing could grow, the first non-flowering tip in the same order starts flowering,
        // and a flowering tip may drape flowers instead.
        for (BlockPos tip : tips) {
            BlockState state = level.m_8055_(tip);
            if (!state.m_61143_(BLOOM)) {
                level.m_7731_(tip, state.m_61124_(BLOOM, true), 3);
                return true;
            }
            if (state.m_60734_() instanceof TrellisBlock
                ? TrellisVines.flowers(level, tip, state)
                : flowers(level, tip, state)) return true;
        }
        return false;
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Scheduled ticks only pass the state to GardenPlantPhysics.check.
        GardenPlantPhysics.check(state, level, pos);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The block is destroyed with drops once it can no longer survive.
        if (!state.m_60710_(level, pos)) {
            level.m_46961_(pos, true);
            return;
        }
        BlockState old = state;
        state = fit(state, level, pos);
        if (!state.equals(old)) level.m_7731_(pos, state, 3);
        // Nothing more happens when m_46803_ at pos is below 7.
        if (level.m_46803_(pos) < 7) return;
        // A flowering block stops flowering with chance 1/64, a non-flowering one starts with
        // chance 1/20; then it tries to drape flowers and grows with chance 1/6.
        int chance = state.m_61143_(BLOOM) ? 64 : 20;
        if (random.m_188503_(chance) == 0) {
            state = state.m_61124_(BLOOM, !state.m_61143_(BLOOM));
            level.m_7731_(pos, state, 3);
        }
        flowers(level, pos, state);
        if (random.m_188503_(6) == 0) grow(level, pos, state, random);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
        // Bone meal is accepted unless the block is already flowering at the maximum REACH of 12.
        return !state.m_61143_(BLOOM) || state.m_61143_(REACH) < 12;
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockState old = state;
        state = fit(state, level, pos);
        if (!state.equals(old)) level.m_7731_(pos, state, 3);
        // The first dose only makes the block flower and drape; later doses feed the whole
        // connected vine through feedTips.
        if (!state.m_61143_(BLOOM)) {
            state = state.m_61124_(BLOOM, true);
            level.m_7731_(pos, state, 3);
            flowers(level, pos, state);
        } else {
            feedTips(level, pos, random);
        }
    }
}
