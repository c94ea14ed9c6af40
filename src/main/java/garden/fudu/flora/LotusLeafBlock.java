/*
 * Runs a single-block lotus leaf whose FORM, 0 to 3, picks its shape and is copied into the
 * LotusRootBlock under it. The leaf survives only where LotusRootBlock.support holds. It writes
 * its root after placement and on each tick, and turns the root back to water when another block
 * replaces it. Random ticks and bone meal spread leaves through WaterGarden.spread.
 */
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
	 * The same property object is LotusRootBlock.FORM, so a leaf's form can be copied to its root
	 * as it is.
	 */
	public static final IntegerProperty FORM = IntegerProperty.m_61631_("form", 0, 3);
	public static final DirectionProperty FACING = PondFlowerBlock.FACING;

	public LotusLeafBlock() {
		super(Properties.m_60926_(Blocks.f_50196_).m_60910_().m_60977_().m_222979_(OffsetType.NONE));
		m_49959_(f_49792_.m_61090_().m_61124_(FORM, 0).m_61124_(FACING, Direction.NORTH));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
		// The state holds only FORM and FACING, with no half property, so a leaf is always one
		// block.
		b.m_61104_(FORM, FACING);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext c) {
		// FORM is drawn from the level's random source with bound 4, giving 0 to 3. Placement
		// returns null, and is refused, when support fails.
		return LotusRootBlock.support(c.m_43725_(), c.m_8083_(), this)
				? m_49966_().m_61124_(FORM, c.m_43725_().f_46441_.m_188503_(4)).m_61124_(FACING, c.m_8125_().m_122424_()) : null;
	}

	@Override
	public boolean m_7898_(BlockState s, LevelReader l, BlockPos p) {
		return LotusRootBlock.support(l, p, this);
	}

	@Override public void m_6402_(Level l, BlockPos p, BlockState s, LivingEntity e, ItemStack stack) {
		// The root is written only when l.f_46443_ is false.
		if (!l.f_46443_) LotusRootBlock.attach(l, p, s);
	}

	@Override
	public void m_6810_(BlockState s, Level l, BlockPos p, BlockState next, boolean moving) {
		// Only replacement by a different block detaches the root, so a FORM change made by the
		// interaction below keeps it.
		if (!next.m_60713_(this) && !l.f_46443_) LotusRootBlock.detach(l, p, this);
		super.m_6810_(s, l, p, next, moving);
	}

	@Override
	public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		// Worked shapes: FORM 0 spans y -1.6 to 0, FORM 3 spans 0 to 6, and FORMs 1 and 2 span 0
		// to 12, always with x and z from 1 to 15.
		return Block.m_49796_(1.0, s.m_61143_(FORM) == 0 ? -1.6 : 0.0, 1.0,
				15.0, s.m_61143_(FORM) == 0 ? 0.0 : s.m_61143_(FORM) == 3 ? 6.0 : 12.0, 15.0);
	}

	@Override
	public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand, BlockHitResult hit) {
		// The leaf acts only when player.m_6144_() is true and the held stack passes m_41619_();
		// otherwise it returns PASS. The server writes s.m_61122_(FORM), and the root below copies
		// FORM through its update from above.
		if (!player.m_6144_() || !player.m_21120_(hand).m_41619_()) return InteractionResult.PASS;
		if (!l.f_46443_) l.m_46597_(p, s.m_61122_(FORM));
		return InteractionResult.m_19078_(l.f_46443_);
	}

	@Override
	public void m_213897_(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		// A leaf that fails its survival check is removed with m_7471_(p, false); otherwise its
		// root is written again.
		if (!s.m_60710_(l, p)) l.m_7471_(p, false);
		else LotusRootBlock.attach(l, p, s);
	}

	@Override
	public void m_213898_(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		// An unsupported leaf is broken with m_46961_(p, true). Otherwise the root is re-attached,
		// and at a value of 8 or more a roll of 0 out of 16 spreads the leaf.
		if (!s.m_60710_(l, p)) { l.m_46961_(p, true); return; }
		LotusRootBlock.attach(l, p, s);
		if (l.m_46803_(p) >= 8 && r.m_188503_(16) == 0)
			WaterGarden.spread(l, p, this, r);
	}

	/**
	 * Bone meal is always accepted and always spreads, with no value check or roll, unlike the
	 * random tick.
	 */
	@Override public boolean m_7370_(LevelReader l, BlockPos p, BlockState s, boolean client) { return true; }
	@Override public boolean m_214167_(Level l, RandomSource r, BlockPos p, BlockState s) { return true; }
	@Override
	public void m_214148_(ServerLevel l, RandomSource r, BlockPos p, BlockState s) {
		WaterGarden.spread(l, p, this, r);
	}

	@Override public BlockState m_6843_(BlockState s, Rotation r) {
		return s.m_61124_(FACING, r.m_55954_(s.m_61143_(FACING)));
	}
	@Override public BlockState m_6943_(BlockState s, Mirror m) {
		return s.m_61124_(FACING, m.m_54848_(s.m_61143_(FACING)));
	}
}
