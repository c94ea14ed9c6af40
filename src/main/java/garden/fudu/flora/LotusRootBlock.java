/*
 * Runs the stem block that sits in water under a lotus leaf or under the lower half of a lotus
 * flower, and ties the plant's life to its own. KIND records the owner: 0 for a "pink_lotus"
 * flower, 1 for any other species, and 2 for a leaf. The static helpers support, attach and detach
 * are called by both plant blocks to check the spot, write a matching root, or turn the root back
 * into Blocks.f_49990_. The root copies FACING and FORM from above, turns into Blocks.f_49990_
 * when its plant or soil is gone, and breaks a matching plant above when another block replaces
 * it.
 */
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
	public static final IntegerProperty KIND = IntegerProperty.m_61631_("kind", 0, 2);
	public static final IntegerProperty FORM = LotusLeafBlock.FORM;
	public static final DirectionProperty FACING = PondFlowerBlock.FACING;

	public LotusRootBlock() {
		super(Properties.m_60926_(Blocks.SEAGRASS).m_60910_().noParticlesOnBreak().m_60977_()
				.m_222979_(OffsetType.NONE));
		m_49959_(f_49792_.m_61090_().m_61124_(KIND, 0).m_61124_(FORM, 0).m_61124_(FACING, Direction.NORTH));
	}

	static int kind(Block b) {
		// The owner must be a LotusLeafBlock or a LotusFlowerBlock, because any other block fails
		// the cast. The species is compared exactly.
		return b instanceof LotusLeafBlock ? 2 : ((LotusFlowerBlock) b).species.equals("pink_lotus") ? 0 : 1;
	}

	static boolean soil(BlockState s) {
		return WaterGarden.ground(s);
	}

	/** Whether the block below the surface is water or a root of the owner's kind, with soil under it. */
	static boolean support(LevelReader l, BlockPos surface, Block owner) {
		BlockState s = l.m_8055_(surface.m_7495_());
		// Soil is checked two below the surface, which is under the root spot. A root of another
		// kind does not count, so a leaf cannot take over a flower's root.
		return soil(l.m_8055_(surface.m_6625_(2)))
				&& (WaterGarden.source(s)
				|| s.m_60713_(WaterGarden.LOTUS_ROOT.get()) && s.m_61143_(KIND) == kind(owner));
	}

	/** Places a root matching the owner below the surface block, unless it is already there. */
	static boolean attach(LevelAccessor l, BlockPos surface, BlockState owner) {
		// Returns false without writing when the spot is unsupported. FORM is copied only from
		// owners that have it, so flower roots keep FORM 0.
		if (!support(l, surface, owner.m_60734_())) return false;
		BlockState root = WaterGarden.LOTUS_ROOT.get().m_49966_()
				.m_61124_(KIND, kind(owner.m_60734_())).m_61124_(FACING, owner.m_61143_(FACING));
		if (owner.m_61138_(FORM)) root = root.m_61124_(FORM, owner.m_61143_(FORM));
		// An identical root already in place is not written again, so repeated tick calls cause no
		// extra updates.
		return l.m_8055_(surface.m_7495_()).equals(root) || l.m_7731_(surface.m_7495_(), root, Block.UPDATE_ALL);
	}

	static void detach(Level l, BlockPos surface, Block owner) {
		BlockPos p = surface.m_7495_();
		BlockState s = l.m_8055_(p);
		// Only a root of the owner's kind is turned back into Blocks.f_49990_; any other block
		// below is left alone.
		if (s.m_60713_(WaterGarden.LOTUS_ROOT.get()) && s.m_61143_(KIND) == kind(owner))
			l.m_7731_(p, Blocks.f_49990_.m_49966_(), Block.UPDATE_ALL);
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
		b.m_61104_(KIND, FORM, FACING);
	}

	/**
	 * Whatever the state, the block reports the fluid state Fluids.f_76193_.m_76068_(false), so it
	 * counts as holding water.
	 */
	@Override public FluidState m_5888_(BlockState s) { return Fluids.f_76193_.m_76068_(false); }

	@Override
	public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		// A thin post, 6.5 to 9.5 on x and z, at full height.
		return Block.m_49796_(6.5, 0.0, 6.5, 9.5, 16.0, 9.5);
	}

	@Override
	public boolean m_7898_(BlockState s, LevelReader l, BlockPos p) {
		BlockState above = l.m_8055_(p.m_7494_());
		Block b = above.m_60734_();
		// Short-circuiting means kind(b) is reached only when b is a leaf or a lower flower half,
		// so its cast cannot fail. Upper flower halves are rejected.
		return soil(l.m_8055_(p.m_7495_()))
				&& (b instanceof LotusLeafBlock || b instanceof LotusFlowerBlock
				&& above.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER)
				&& kind(b) == s.m_61143_(KIND);
	}

	@Override
	public BlockState m_7417_(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos q) {
		l.m_186469_(p, Fluids.f_76193_, Fluids.f_76193_.m_6718_(l));
		// Survival is checked first, so any copy below runs only when a leaf or flower sits above.
		// Both have FACING, while only leaves have FORM, hence the m_61138_ guard.
		if (!s.m_60710_(l, p)) return Blocks.f_49990_.m_49966_();
		// Follow the facing and form of the plant above.
		if (d == Direction.UP) {
			s = s.m_61124_(FACING, n.m_61143_(FACING));
			if (n.m_61138_(FORM)) s = s.m_61124_(FORM, n.m_61143_(FORM));
		}
		return s;
	}

	@Override
	public void m_6810_(BlockState s, Level l, BlockPos p, BlockState next, boolean moving) {
		// Runs only when l.f_46443_ is false and another block replaces the root. It breaks a
		// matching plant above with m_46961_(…, true), while state changes of the root keep the
		// plant.
		if (!next.m_60713_(this) && !l.f_46443_) {
			BlockState above = l.m_8055_(p.m_7494_());
			Block b = above.m_60734_();
			if ((b instanceof LotusFlowerBlock || b instanceof LotusLeafBlock) && kind(b) == s.m_61143_(KIND))
				l.m_46961_(p.m_7494_(), true);
		}
		super.m_6810_(s, l, p, next, moving);
	}

	@Override
	public void m_5707_(Level l, BlockPos p, BlockState s, Player player) {
		// In creative the plant above is removed without drops.
		if (!l.f_46443_ && player.m_7500_())
			l.m_7731_(p.m_7494_(), Blocks.f_50016_.m_49966_(), Block.UPDATE_ALL);
		super.m_5707_(l, p, s, player);
	}

	@Override
	public void m_213897_(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		// A root that fails its survival check becomes Blocks.f_49990_. The random tick runs the
		// same check.
		if (!s.m_60710_(l, p)) l.m_7731_(p, Blocks.f_49990_.m_49966_(), Block.UPDATE_ALL);
	}

	@Override
	public void m_213898_(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		m_213897_(s, l, p, r);
	}

	@Override public ItemStack m_7397_(BlockGetter l, BlockPos p, BlockState s) {
		// The stack is built from the block above, so the root yields its plant's item rather than
		// its own.
		return new ItemStack(l.m_8055_(p.m_7494_()).m_60734_());
	}
}
