/*
 * Defines a scholar stone block, one block high or two for the "peak" and "arch" kinds. Its state
 * holds a facing, a half, four horizontal link flags, two stacking flags and a moss level. The
 * link flags are true where a neighbour is the lower half of any scholar stone. The stacking flags
 * are true where another stone sits directly below or above. connections recomputes these flags
 * from the world and is reused at placement, in shape updates, in the tick scheduled after
 * placement and in random ticks. A tall stone's upper half carries a copy of the lower half's
 * state with only HALF changed. The shape comes from ScholarStoneShapes, keyed by kind, the links
 * turned into the stone's own frame, the stacking bits, the half and the facing.
 */
package garden.fudu.flora;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ScholarStoneBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    public static final BooleanProperty NORTH = BlockStateProperties.f_61368_;
    public static final BooleanProperty EAST = BlockStateProperties.f_61369_;
    public static final BooleanProperty SOUTH = BlockStateProperties.f_61370_;
    public static final BooleanProperty WEST = BlockStateProperties.f_61371_;
    public static final BooleanProperty STACK_UP = BooleanProperty.m_61465_("stack_up");
    public static final BooleanProperty STACK_DOWN = BooleanProperty.m_61465_("stack_down");
    /**
     * Moss runs from 0 to 3 and only increases, in the random tick.
     */
    public static final IntegerProperty MOSS = IntegerProperty.m_61631_("moss", 0, 3);
    /**
     * The index of each direction is both its turns() value and its bit in mask(): north 0, east
     * 1, south 2, west 3.
     */
    public static final Direction[] DIRECTIONS = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    public final String kind;
    public final boolean tall;

    public ScholarStoneBlock(String kind) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60955_().m_60977_());
        this.kind = kind;
        tall = kind.equals("peak") || kind.equals("arch");
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
                .m_61124_(HALF, DoubleBlockHalf.LOWER).m_61124_(NORTH, false)
                .m_61124_(EAST, false).m_61124_(SOUTH, false).m_61124_(WEST, false)
                .m_61124_(STACK_UP, false).m_61124_(STACK_DOWN, false).m_61124_(MOSS, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, HALF, NORTH, EAST, SOUTH, WEST, STACK_UP, STACK_DOWN, MOSS);
    }

    /**
     * Only the four horizontal directions have a link flag; UP and DOWN throw.
     */
    public static BooleanProperty link(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> throw new IllegalArgumentException("Horizontal direction required");
        };
    }

    /**
     * Inverse of the DIRECTIONS index; UP and DOWN fall through to 0, like NORTH.
     */
    public static int turns(Direction direction) {
        return switch (direction) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /**
     * Sets bit i when the link toward DIRECTIONS[i] is true; links north and west give 1 | 8 = 9.
     */
    public static int mask(BlockState state) {
        int mask = 0;
        for (int i = 0; i < 4; i++) {
            if (state.m_61143_(link(DIRECTIONS[i]))) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    public static int localMask(BlockState state) {
        int mask = mask(state);
        int rotation = turns(state.m_61143_(FACING));
        // Rotate the world-space connection bits into the stone's own frame.
        return (mask >> rotation | mask << 4 - rotation) & 15;
    }

    /**
     * Only lower halves count for links, so a tall neighbour is linked once and not once per half.
     */
    private static boolean lower(BlockState state) {
        return state.m_60734_() instanceof ScholarStoneBlock
                && state.m_61143_(HALF) == DoubleBlockHalf.LOWER;
    }

    /**
     * True only for the highest block of a stone (the upper half of a tall stone, the lower half
     * of a short one), which is what another stone may rest on.
     */
    public static boolean top(BlockState state) {
        return state.m_60734_() instanceof ScholarStoneBlock block
                && state.m_61143_(HALF) == (block.tall ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER);
    }

    public int height() {
        return tall ? 2 : 1;
    }

    /**
     * Bit 0 is a stone below and bit 1 a stone above, giving values 0 to 3.
     */
    public static int verticalMask(BlockState state) {
        return (state.m_61143_(STACK_DOWN) ? 1 : 0) | (state.m_61143_(STACK_UP) ? 2 : 0);
    }

    /**
     * Must be called with a lower-half position: STACK_UP looks height() blocks up, which is just
     * above the top of a tall stone.
     */
    private BlockState connections(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction direction : DIRECTIONS) {
            state = state.m_61124_(link(direction), lower(level.m_8055_(pos.m_121945_(direction))));
        }
        return state.m_61124_(STACK_DOWN, top(level.m_8055_(pos.m_7495_())))
                .m_61124_(STACK_UP, lower(level.m_8055_(pos.m_6630_(height()))));
    }

    /**
     * A stone stands either on the top block of another stone or on a block that passes the
     * sturdy-face check for its upward face.
     */
    private static boolean supported(BlockGetter level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return top(below) || below.m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    /**
     * Writes the recomputed lower state, then copies it upward with HALF set to UPPER, so pos must
     * be the lower half.
     */
    public void refresh(Level level, BlockPos pos) {
        BlockState state = connections(level.m_8055_(pos), level, pos);
        level.m_7731_(pos, state, 3);
        if (tall) {
            level.m_7731_(pos.m_7494_(), level.m_8055_(pos).m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        }
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        if (!supported(level, pos) || !level.m_6425_(pos).m_76178_()) {
            return null;
        }
        if (tall && (pos.m_123342_() >= level.m_151558_() - 1
                || !level.m_8055_(pos.m_7494_()).m_60629_(context)
                || !level.m_6425_(pos.m_7494_()).m_76178_())) {
            return null;
        }
        return connections(m_49966_().m_61124_(FACING, context.m_8125_().m_122424_()), level, pos);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half is created from the lower half's stored state, so both halves start with
        // the same facing and flags.
        if (tall) {
            level.m_7731_(pos.m_7494_(), level.m_8055_(pos).m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // An upper half survives only on the lower half of this same block, and only if the block
        // is tall.
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.m_8055_(pos.m_7495_());
            return tall && below.m_60713_(this) && below.m_61143_(HALF) == DoubleBlockHalf.LOWER;
        }
        return supported(level, pos);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState other,
                              LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Turning into air when the block can no longer survive also breaks an upper half whose
        // lower half has gone.
        if (!state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        // An upper half recomputes and writes its lower half's flags, then returns a copy, which
        // keeps the two halves in step after any neighbour change.
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lower = pos.m_7495_();
            BlockState below = level.m_8055_(lower);
            BlockState lowerState = connections(below, level, lower);
            if (!lowerState.equals(below)) {
                level.m_7731_(lower, lowerState, 3);
            }
            return lowerState.m_61124_(HALF, DoubleBlockHalf.UPPER);
        }
        // A tall lower half with no matching upper half above it turns into air.
        if (tall && direction == Direction.UP
                && (!other.m_60713_(this) || other.m_61143_(HALF) != DoubleBlockHalf.UPPER)) {
            return Blocks.f_50016_.m_49966_();
        }
        return connections(state, level, pos);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ScholarStoneShapes.get(kind, localMask(state), verticalMask(state),
                state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? 1 : 0,
                turns(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses exactly the outline shape.
        return m_5940_(state, level, pos, context);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moved) {
        super.m_6807_(state, level, pos, previous, moved);
        // Only a fresh lower half schedules a tick one step later, so its flags are recomputed
        // once nearby blocks placed in the same action exist.
        if (!level.f_46443_ && !previous.m_60713_(this) && state.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
            level.m_186460_(pos, this, 1);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        BlockState updated = connections(state, level, pos);
        if (!updated.equals(state)) {
            level.m_7731_(pos, updated, 3);
        }
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        BlockState updated = connections(state, level, pos);
        // The stone counts as wet if rain reaches the block above its top or, as checked here, the
        // block beside its top on any horizontal side.
        boolean wet = level.m_46758_(pos.m_6630_(height()));
        for (Direction direction : DIRECTIONS) {
            if (!wet) {
                wet = level.m_46758_(pos.m_121945_(direction).m_6630_(height() - 1));
            }
        }
        // The guard below 3 stops the cycle from wrapping moss back to 0; with the other
        // conditions met, each random tick has a 1 in 3 chance of adding a level.
        if (updated.m_61143_(MOSS) < 3 && level.m_46470_() && wet && random.m_188503_(3) == 0) {
            updated = updated.m_61122_(MOSS);
        }
        // Compares with the live state, not the tick's state, so unchanged flags and moss cause no
        // write.
        if (!level.m_8055_(pos).equals(updated)) {
            level.m_7731_(pos, updated, 3);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only a sneaking player with an empty hand turns the stone; otherwise the click passes
        // through.
        if (!player.m_6144_() || !player.m_21120_(hand).m_41619_()) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            // Only the root's facing is advanced one step; the upper half picks it up through its
            // shape update, which copies the lower state.
            BlockPos root = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
            BlockState rootState = level.m_8055_(root);
            level.m_7731_(root, rootState.m_61124_(FACING, rootState.m_61143_(FACING).m_122427_()), 3);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking a tall stone's upper half this way also removes the lower half, with flag 35
        // adding the drop-suppressing bit to the usual 3.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.m_7495_();
            BlockState lowerState = level.m_8055_(below);
            if (lowerState.m_60713_(this) && lowerState.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                level.m_7731_(below, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        BlockState rotated = state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
        for (Direction direction : DIRECTIONS) {
            // Each link flag moves with its direction, so under a quarter turn clockwise a north
            // link becomes an east link.
            rotated = rotated.m_61124_(link(rotation.m_55954_(direction)), state.m_61143_(link(direction)));
        }
        return rotated;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        BlockState mirrored = state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)));
        for (Direction direction : DIRECTIONS) {
            // Link flags are moved the same way as in rotation, each to its mirrored direction.
            mirrored = mirrored.m_61124_(link(mirror.m_54848_(direction)), state.m_61143_(link(direction)));
        }
        return mirrored;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Adds the same single translated line for every stack.
        tooltip.add(Component.m_237115_("tooltip.fudu_flora.scholar_stone"));
    }
}
