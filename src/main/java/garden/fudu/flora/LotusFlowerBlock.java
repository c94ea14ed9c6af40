package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Double-height lotus of a given species; it starts short and grows tall in shallow water. */
public final class LotusFlowerBlock extends DoublePlantBlock implements BonemealableBlock {
	public static final BooleanProperty BLOOM = PondFlowerBlock.BLOOM;
	public static final BooleanProperty TALL = BooleanProperty.create("tall");
	public static final DirectionProperty FACING = PondFlowerBlock.FACING;

	public final String species;

	public LotusFlowerBlock(String id) {
		// Random ticks drive growth, blooming and spreading. No offset keeps the plant centred
		// over its root.
		super(Properties.copy(Blocks.LARGE_FERN).noCollission().randomTicks().offsetType(OffsetType.NONE));
		species = id;
		registerDefaultState(stateDefinition.any()
				.setValue(HALF, DoubleBlockHalf.LOWER)
				.setValue(BLOOM, true).setValue(FACING, Direction.NORTH).setValue(TALL, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
		super.createBlockStateDefinition(b);
		b.add(BLOOM, FACING, TALL);
	}

	/**
	 * True when exactly one water source lies below with ground right under it. That is the only
	 * depth at which a short lotus grows tall.
	 */
	static boolean shallow(LevelReader l, BlockPos p) {
		return WaterGarden.source(l.getBlockState(p.below())) && WaterGarden.ground(l.getBlockState(p.below(2)));
	}

	@Override
	public boolean canSurvive(BlockState s, LevelReader l, BlockPos p) {
		// The upper half only needs a tall lower half of this block directly below.
		if (s.getValue(HALF) == DoubleBlockHalf.UPPER) {
			BlockState lower = l.getBlockState(p.below());
			return lower.is(this) && lower.getValue(HALF) == DoubleBlockHalf.LOWER && lower.getValue(TALL);
		}
		// A tall lotus needs one block of water, or a root of its kind, with soil under that.
		if (s.getValue(TALL)) return LotusRootBlock.support(l, p, this);
		if (!WaterGarden.source(l.getBlockState(p.below()))) return false;
		// A short lotus needs ground under at most a few blocks of water.
		for (int d = 2; d <= 4; d++) {
			BlockState b = l.getBlockState(p.below(d));
			// The first non-water block decides. Water at depths 1 and 2 with ground at 3
			// survives, but water at depths 1 to 4 does not.
			if (!WaterGarden.source(b)) return WaterGarden.ground(b);
		}
		return false;
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext c) {
		BlockPos p = c.getClickedPos();
		// Only a tall lotus is placed, and only with free air above and support below. Returning
		// null refuses the placement.
		return c.getLevel().isOutsideBuildHeight(p.above())
				|| !c.getLevel().getBlockState(p.above()).isAir()
				|| !LotusRootBlock.support(c.getLevel(), p, this) ? null
				: defaultBlockState().setValue(TALL, true).setValue(FACING, c.getHorizontalDirection().getOpposite());
	}

	@Override public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity e, ItemStack stack) {
		// Flag 3 notifies both neighbours and clients of the new upper half.
		if (s.getValue(TALL)) l.setBlock(p.above(), s.setValue(HALF, DoubleBlockHalf.UPPER), 3);
		if (!l.isClientSide) LotusRootBlock.attach(l, p, s);
	}

	@Override
	public void onRemove(BlockState s, Level l, BlockPos p, BlockState next, boolean moving) {
		// Only the lower half owns the root. A state change of this same block, such as BLOOM,
		// keeps the root.
		if (!next.is(this) && s.getValue(HALF) == DoubleBlockHalf.LOWER && !l.isClientSide)
			LotusRootBlock.detach(l, p, this);
		super.onRemove(s, l, p, next, moving);
	}

	@Override
	public BlockState updateShape(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos q) {
		if (s.getValue(TALL)) return super.updateShape(s, d, n, l, p, q);
		// A short lotus breaks only when the block below changes. Any other change schedules a
		// tick one game tick later, and that tick tries to grow it.
		if (d == Direction.DOWN && !s.canSurvive(l, p)) return Blocks.AIR.defaultBlockState();
		l.scheduleTick(p, this, 1);
		return s;
	}

	/**
	 * Both halves map to the lower half, where growth and bloom are handled.
	 */
	public BlockPos root(BlockState s, BlockPos p) {
		return s.getValue(HALF) == DoubleBlockHalf.UPPER ? p.below() : p;
	}

	public boolean upgrade(ServerLevel l, BlockPos p, BlockState s) {
		// Already tall counts as success. False means the spot is not shallow or has no free air
		// above.
		if (s.getValue(TALL)) return true;
		if (!shallow(l, p) || !l.getBlockState(p.above()).isAir() || l.isOutsideBuildHeight(p.above()))
			return false;
		BlockState lower = s.setValue(TALL, true).setValue(HALF, DoubleBlockHalf.LOWER);
		// Flag 18 updates clients without shape updates, so neither half is checked against a
		// half-built plant. Neighbours are told once both halves and the root are in place.
		l.setBlock(p, lower, 18);
		l.setBlock(p.above(), lower.setValue(HALF, DoubleBlockHalf.UPPER), 18);
		LotusRootBlock.attach(l, p, lower);
		l.updateNeighborsAt(p, this);
		return true;
	}

	/** Sets BLOOM on the lower half and, for a tall lotus, on the upper half too. */
	public void bloom(Level l, BlockPos p, boolean value) {
		BlockState s = l.getBlockState(p);
		if (!s.is(this)) return;
		// Clients only, so toggling BLOOM triggers no neighbour updates.
		l.setBlock(p, s.setValue(BLOOM, value), Block.UPDATE_CLIENTS);
		if (s.getValue(TALL)) {
			BlockState top = l.getBlockState(p.above());
			if (top.is(this)) l.setBlock(p.above(), top.setValue(BLOOM, value), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		return Block.box(1.0, 0.0, 1.0, 15.0, 16.0, 15.0);
	}

	@Override
	public void tick(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		if (!s.getValue(TALL)) { upgrade(l, p, s); return; }
		// A scheduled tick removes the block without drops, while randomTick breaks it with drops.
		if (!s.canSurvive(l, p)) l.removeBlock(p, false);
		else if (s.getValue(HALF) == DoubleBlockHalf.LOWER) LotusRootBlock.attach(l, p, s);
	}

	@Override
	public void randomTick(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		// Each plant is handled once, through its lower half.
		if (s.getValue(HALF) == DoubleBlockHalf.UPPER) return;
		if (!s.getValue(TALL)) { upgrade(l, p, s); return; }
		if (!s.canSurvive(l, p)) { l.destroyBlock(p, true); return; }
		LotusRootBlock.attach(l, p, s);
		// Below light 8 nothing happens. Otherwise a closed flower opens with chance 1 in 8, and
		// an open one spreads with chance 1 in 16.
		if (l.getMaxLocalRawBrightness(p) < 8) return;
		if (!s.getValue(BLOOM)) {
			if (r.nextInt(8) == 0) bloom(l, p, true);
		} else if (r.nextInt(16) == 0) WaterGarden.spread(l, p, this, r);
	}

	@Override
	public boolean isValidBonemealTarget(LevelReader l, BlockPos p, BlockState s, boolean client) {
		BlockPos root = root(s, p);
		// Checked at the lower half, so bonemeal works on either half.
		return s.getValue(TALL) || shallow(l, root) && l.getBlockState(root.above()).isAir();
	}

	@Override
	public boolean isBonemealSuccess(Level l, RandomSource r, BlockPos p, BlockState s) {
		return true;
	}

	@Override
	public void performBonemeal(ServerLevel l, RandomSource r, BlockPos p, BlockState s) {
		// The state is read again at the lower half, since the clicked block may be the upper one.
		p = root(s, p);
		s = l.getBlockState(p);
		// Each use advances one step: grow tall, then open, then spread.
		if (!s.getValue(TALL)) upgrade(l, p, s);
		else if (!s.getValue(BLOOM)) bloom(l, p, true);
		else WaterGarden.spread(l, p, this, r);
	}

	@Override public BlockState rotate(BlockState s, Rotation r) {
		return s.setValue(FACING, r.rotate(s.getValue(FACING)));
	}

	@Override public BlockState mirror(BlockState s, Mirror m) {
		return s.setValue(FACING, m.mirror(s.getValue(FACING)));
	}
}
