package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Lotus leaf on the water surface, held by a lotus root below. */
public final class LotusLeafBlock extends BushBlock implements BonemealableBlock {
	/**
	 * FORM picks the leaf shape. 0 lies flat just under the block floor, 1 and 2 rise 12 pixels,
	 * and 3 rises 6.
	 */
	public static final IntegerProperty FORM = IntegerProperty.create("form", 0, 3);
	public static final DirectionProperty FACING = PondFlowerBlock.FACING;

	public LotusLeafBlock() {
		super(Properties.copy(Blocks.LILY_PAD).noCollission().randomTicks().offsetType(OffsetType.NONE));
		registerDefaultState(stateDefinition.any().setValue(FORM, 0).setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
		b.add(FORM, FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext c) {
		// Placement needs the same support as survival. The form is random and the leaf faces the
		// player.
		return LotusRootBlock.support(c.getLevel(), c.getClickedPos(), this)
				? defaultBlockState().setValue(FORM, c.getLevel().random.nextInt(4)).setValue(FACING, c.getHorizontalDirection().getOpposite()) : null;
	}

	@Override
	public boolean canSurvive(BlockState s, LevelReader l, BlockPos p) {
		return LotusRootBlock.support(l, p, this);
	}

	@Override public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity e, ItemStack stack) {
		// Only the server places the root.
		if (!l.isClientSide) LotusRootBlock.attach(l, p, s);
	}

	@Override
	public void onRemove(BlockState s, Level l, BlockPos p, BlockState next, boolean moving) {
		// Cycling FORM keeps this block, so the root stays.
		if (!next.is(this) && !l.isClientSide) LotusRootBlock.detach(l, p, this);
		super.onRemove(s, l, p, next, moving);
	}

	@Override
	public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		return Block.box(1.0, s.getValue(FORM) == 0 ? -1.6 : 0.0, 1.0,
				15.0, s.getValue(FORM) == 0 ? 0.0 : s.getValue(FORM) == 3 ? 6.0 : 12.0, 15.0);
	}

	@Override
	public InteractionResult use(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand, BlockHitResult hit) {
		// Only a sneaking player with an empty hand changes the form. Other clicks pass through.
		if (!player.isShiftKeyDown() || !player.getItemInHand(hand).isEmpty()) return InteractionResult.PASS;
		// Cycling runs 0, 1, 2, 3, then back to 0. The root copies the new FORM through its upward
		// shape update.
		if (!l.isClientSide) l.setBlockAndUpdate(p, s.cycle(FORM));
		return InteractionResult.sidedSuccess(l.isClientSide);
	}

	@Override
	public void tick(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		// Scheduled ticks remove the leaf without drops, while random ticks break it with drops.
		if (!s.canSurvive(l, p)) l.removeBlock(p, false);
		else LotusRootBlock.attach(l, p, s);
	}

	@Override
	public void randomTick(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		if (!s.canSurvive(l, p)) { l.destroyBlock(p, true); return; }
		LotusRootBlock.attach(l, p, s);
		// Spreads only at light 8 or more, with chance 1 in 16 per random tick.
		if (l.getMaxLocalRawBrightness(p) >= 8 && r.nextInt(16) == 0)
			WaterGarden.spread(l, p, this, r);
	}

	/**
	 * Bonemeal always applies and always tries to spread.
	 */
	@Override public boolean isValidBonemealTarget(LevelReader l, BlockPos p, BlockState s, boolean client) { return true; }
	@Override public boolean isBonemealSuccess(Level l, RandomSource r, BlockPos p, BlockState s) { return true; }
	@Override
	public void performBonemeal(ServerLevel l, RandomSource r, BlockPos p, BlockState s) {
		WaterGarden.spread(l, p, this, r);
	}

	@Override public BlockState rotate(BlockState s, Rotation r) {
		return s.setValue(FACING, r.rotate(s.getValue(FACING)));
	}
	@Override public BlockState mirror(BlockState s, Mirror m) {
		return s.setValue(FACING, m.mirror(s.getValue(FACING)));
	}
}
