/*
 * A two-block waterside plant. The lower half needs WaterGarden ground under it and either its own
 * still source water or water next to the block beneath it, and the upper half must sit on a lower
 * half of the same block. Placement gives a lower half only when the cell above is free and the
 * target is dry or a water source, and placing then adds a dry upper half. A neighbour update or
 * tick that finds a half unsupported turns it into its own fluid. Random ticks and bonemeal spread
 * the plant through WaterGarden.spread.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Two-block waterside plant whose lower half may stand in source water. */
public final class WatersidePlantBlock extends DoublePlantBlock implements SimpleWaterloggedBlock, BonemealableBlock {
    /**
     * Set only on the lower half. Placement, the forced dry upper half and the fluid-acceptance
     * override keep the upper half dry.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * Only "cattail" changes anything here: it lowers the upper half's outline.
     */
    public final String species;

    public WatersidePlantBlock(String species) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50359_).m_60977_().m_222979_(BlockBehaviour.OffsetType.XZ));
        this.species = species;
        // The default state is a dry lower half, so placement starts from a lower half unless told
        // otherwise.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_52858_, DoubleBlockHalf.LOWER).m_61124_(WATERLOGGED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder); builder.m_61104_(WATERLOGGED);
    }

    /**
     * An upper half survives only on a lower half of this block. A lower half first needs
     * WaterGarden ground directly under it.
     */
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        if (state.m_61143_(f_52858_) == DoubleBlockHalf.UPPER) {
            BlockState below = level.m_8055_(pos.m_7495_());
            return below.m_60713_(this) && below.m_61143_(f_52858_) == DoubleBlockHalf.LOWER;
        }
        if (!WaterGarden.ground(level.m_8055_(pos.m_7495_()))) return false;
        // Waterlogged plants survive; dry ones need water beside the block beneath them.
        if (state.m_61143_(WATERLOGGED)) return true;
        for (Direction direction : Direction.Plane.HORIZONTAL)
            if (level.m_6425_(pos.m_7495_().m_121945_(direction)).m_205070_(FluidTags.f_13131_)) return true;
        return false;
    }

    @Override public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        // Refuses placement, by returning null, when the cell above is outside the build height or
        // not empty, since the upper half needs it.
        if (context.m_43725_().m_151570_(pos.m_7494_()) || !context.m_43725_().m_8055_(pos.m_7494_()).m_60795_()) return null;
        FluidState fluid = context.m_43725_().m_6425_(pos);
        // Dry targets give a dry lower half, and water-tagged sources give a waterlogged one.
        // Flowing water or any other fluid is refused rather than placed dry.
        if (fluid.m_76178_() || (fluid.m_205070_(FluidTags.f_13131_) && fluid.m_76170_())) return m_49966_().m_61124_(WATERLOGGED, !fluid.m_76178_());
        return null;
    }

    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity entity, ItemStack stack) {
        // The upper half is always written dry, even over a waterlogged lower half.
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52858_, DoubleBlockHalf.UPPER).m_61124_(WATERLOGGED, false), 3);
    }

    @Override public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // On the server, when a survival player breaks the upper half over a waterlogged lower
        // half, the lower half's drops are produced here with the player's held item. The default
        // break handling then runs.
        if (!level.f_46443_ && !player.m_7500_() && state.m_61143_(f_52858_) == DoubleBlockHalf.UPPER) {
            BlockState lower = level.m_8055_(pos.m_7495_());
            if (lower.m_60713_(this) && lower.m_61143_(f_52858_) == DoubleBlockHalf.LOWER
                    && lower.m_61143_(WATERLOGGED)) Block.m_49881_(lower, level, pos.m_7495_(), null, player, player.m_21205_());
        }
        super.m_5707_(level, pos, state, player);
    }

    /**
     * A waterlogged half reports a still water source, which the neighbour update reads when it
     * collapses the block.
     */
    @Override public FluidState m_5888_(BlockState state) { return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state); }

    @Override public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Schedules a water tick so water around a waterlogged half keeps flowing normally.
        if (state.m_61143_(WATERLOGGED)) level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        // Collapses when support below fails, or when a lower half no longer has its upper half
        // above. It becomes its fluid's block state: water if waterlogged, otherwise the empty
        // fluid's block.
        if ((direction == Direction.DOWN && !state.m_60710_(level, pos))
                || (direction == Direction.UP && state.m_61143_(f_52858_) == DoubleBlockHalf.LOWER
                && (!neighbor.m_60713_(this) || neighbor.m_61143_(f_52858_) != DoubleBlockHalf.UPPER)))
            return state.m_60819_().m_76188_();
        return state;
    }

    @Override public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // Only the lower half can take in water, so the upper half stays dry.
        return state.m_61143_(f_52858_) == DoubleBlockHalf.LOWER && SimpleWaterloggedBlock.super.m_6044_(level, pos, state, fluid);
    }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline follows the model's random horizontal offset.
        Vec3 offset = state.m_60824_(level, pos);
        // Both halves span 2 to 14 horizontally. The cattail upper half is 12 high and every other
        // half 16.
        double height = state.m_61143_(f_52858_) == DoubleBlockHalf.UPPER && species.equals("cattail") ? 12.0 : 16.0;
        return Block.m_49796_(2, 0, 2, 14, height, 14).m_83216_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    }

    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick on an unsupported half replaces it with its fluid's block state, as the
        // neighbour update does.
        if (!state.m_60710_(level, pos)) level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
    }

    @Override public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.m_60710_(level, pos)) { m_213897_(state, level, pos, random); return; }
        // A supported lower half with light of at least 8 spreads on 1 in 16 random ticks.
        if (state.m_61143_(f_52858_) == DoubleBlockHalf.LOWER && level.m_46803_(pos) >= 8 && random.m_188503_(16) == 0)
            WaterGarden.spread(level, pos, this, random);
    }
    /**
     * Bonemeal is always accepted and always succeeds.
     */
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return true; }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    @Override public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Spreading always starts from the lower half, so bonemeal on either half spreads from the
        // same cell.
        WaterGarden.spread(level, state.m_61143_(f_52858_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos, this, random);
    }
}
