package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Water-filled stem below a lotus leaf or flower; KIND matches the plant above. */
public final class LotusRootBlock extends Block {
	/**
	 * KIND 2 is a leaf, 0 a pink_lotus flower, and 1 any other flower species.
	 */
	public static final IntegerProperty KIND = IntegerProperty.create("kind", 0, 2);
	public static final IntegerProperty FORM = LotusLeafBlock.FORM;
	public static final DirectionProperty FACING = PondFlowerBlock.FACING;

	public LotusRootBlock() {
		super(Properties.copy(Blocks.SEAGRASS).noCollission().noParticlesOnBreak().randomTicks()
				.offsetType(OffsetType.NONE));
		registerDefaultState(stateDefinition.any().setValue(KIND, 0).setValue(FORM, 0).setValue(FACING, Direction.NORTH));
	}

	static int kind(Block b) {
		// Any block that is neither leaf nor flower throws ClassCastException, so callers check
		// the type first.
		return b instanceof LotusLeafBlock ? 2 : ((LotusFlowerBlock) b).species.equals("pink_lotus") ? 0 : 1;
	}

	static boolean soil(BlockState s) {
		return WaterGarden.ground(s);
	}

	/** Whether the block below the surface is water or a root of the owner's kind, with soil under it. */
	static boolean support(LevelReader l, BlockPos surface, Block owner) {
		BlockState s = l.getBlockState(surface.below());
		// A root of another kind fails, so a leaf cannot stand on a flower's root.
		return soil(l.getBlockState(surface.below(2)))
				&& (WaterGarden.source(s)
				|| s.is(WaterGarden.LOTUS_ROOT.get()) && s.getValue(KIND) == kind(owner));
	}

	/** Places a root matching the owner below the surface block, unless it is already there. */
	static boolean attach(LevelAccessor l, BlockPos surface, BlockState owner) {
		if (!support(l, surface, owner.getBlock())) return false;
		BlockState root = WaterGarden.LOTUS_ROOT.get().defaultBlockState()
				.setValue(KIND, kind(owner.getBlock())).setValue(FACING, owner.getValue(FACING));
		if (owner.hasProperty(FORM)) root = root.setValue(FORM, owner.getValue(FORM));
		// The full state is compared, so a root with a stale FACING or FORM is rewritten. A flower
		// has no FORM, so its root keeps 0.
		return l.getBlockState(surface.below()).equals(root) || l.setBlock(surface.below(), root, Block.UPDATE_ALL);
	}

	static void detach(Level l, BlockPos surface, Block owner) {
		BlockPos p = surface.below();
		BlockState s = l.getBlockState(p);
		// Only a root of the owner's kind turns back into a water source.
		if (s.is(WaterGarden.LOTUS_ROOT.get()) && s.getValue(KIND) == kind(owner))
			l.setBlock(p, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
		b.add(KIND, FORM, FACING);
	}

	/**
	 * The root always reports a water source, so surrounding fluids treat it as water.
	 */
	@Override public FluidState getFluidState(BlockState s) { return Fluids.WATER.getSource(false); }

	@Override
	public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		return Block.box(6.5, 0.0, 6.5, 9.5, 16.0, 9.5);
	}

	@Override
	public boolean canSurvive(BlockState s, LevelReader l, BlockPos p) {
		BlockState above = l.getBlockState(p.above());
		Block b = above.getBlock();
		// kind(b) is evaluated last, so it only sees a leaf or a flower's lower half.
		return soil(l.getBlockState(p.below()))
				&& (b instanceof LotusLeafBlock || b instanceof LotusFlowerBlock
				&& above.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER)
				&& kind(b) == s.getValue(KIND);
	}

	@Override
	public BlockState updateShape(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos q) {
		// Water ticks are scheduled, since the fluid state reports a source.
		l.scheduleTick(p, Fluids.WATER, Fluids.WATER.getTickDelay(l));
		// Without soil below or a matching plant above, the root turns back into water.
		if (!s.canSurvive(l, p)) return Blocks.WATER.defaultBlockState();
		// Follow the facing and form of the plant above.
		if (d == Direction.UP) {
			// Once canSurvive passes, the block above is a leaf or a flower, and both have FACING.
			s = s.setValue(FACING, n.getValue(FACING));
			if (n.hasProperty(FORM)) s = s.setValue(FORM, n.getValue(FORM));
		}
		return s;
	}

	@Override
	public void onRemove(BlockState s, Level l, BlockPos p, BlockState next, boolean moving) {
		// Losing the root breaks the matching plant above with drops.
		if (!next.is(this) && !l.isClientSide) {
			BlockState above = l.getBlockState(p.above());
			Block b = above.getBlock();
			if ((b instanceof LotusFlowerBlock || b instanceof LotusLeafBlock) && kind(b) == s.getValue(KIND))
				l.destroyBlock(p.above(), true);
		}
		super.onRemove(s, l, p, next, moving);
	}

	@Override
	public void playerWillDestroy(Level l, BlockPos p, BlockState s, Player player) {
		// In creative the plant above is removed without drops.
		if (!l.isClientSide && player.isCreative())
			l.setBlock(p.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		// Clearing the plant first leaves air above, so onRemove then drops nothing.
		super.playerWillDestroy(l, p, s, player);
	}

	@Override
	public void tick(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		if (!s.canSurvive(l, p)) l.setBlock(p, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
	}

	@Override
	public void randomTick(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		tick(s, l, p, r);
	}

	@Override public ItemStack getCloneItemStack(BlockGetter l, BlockPos p, BlockState s) {
		// Pick-block yields the plant above rather than the root.
		return new ItemStack(l.getBlockState(p.above()).getBlock());
	}
}
