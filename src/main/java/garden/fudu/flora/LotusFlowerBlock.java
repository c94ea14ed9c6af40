/*
 * Runs a lotus plant that players place in its tall form but that can also exist short: a short
 * lotus sits on one water source with ground two to four blocks down, and grows into the two-block
 * tall form only where exactly one block of water covers ground. The lower half of a tall lotus
 * owns a LotusRootBlock in the block beneath it, which LotusRootBlock.attach writes and
 * LotusRootBlock.detach turns back into water. The tick handlers, bone meal and upgrade share one
 * order of growth: short to tall, then unbloomed to bloomed, then WaterGarden.spread. BLOOM and
 * FACING are the same property objects PondFlowerBlock uses.
 */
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
	/**
	 * False marks the single-block form; true means the plant has two halves and its lower half
	 * depends on LotusRootBlock.support, which accepts water or a matching root below.
	 */
	public static final BooleanProperty TALL = BooleanProperty.m_61465_("tall");
	public static final DirectionProperty FACING = PondFlowerBlock.FACING;

	/**
	 * Read by LotusRootBlock.kind: exactly "pink_lotus" gives root KIND 0, and any other value
	 * gives KIND 1.
	 */
	public final String species;

	public LotusFlowerBlock(String id) {
		super(Properties.m_60926_(Blocks.f_50360_).m_60910_().m_60977_().m_222979_(OffsetType.NONE));
		species = id;
		m_49959_(f_49792_.m_61090_()
				.m_61124_(f_52858_, DoubleBlockHalf.LOWER)
				.m_61124_(BLOOM, true).m_61124_(FACING, Direction.NORTH).m_61124_(TALL, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
		super.m_7926_(b);
		b.m_61104_(BLOOM, FACING, TALL);
	}

	/**
	 * True only for exactly one block of water over ground: water source at y-1 and ground at y-2
	 * passes, while water at both y-1 and y-2 fails.
	 */
	static boolean shallow(LevelReader l, BlockPos p) {
		return WaterGarden.source(l.m_8055_(p.m_7495_())) && WaterGarden.ground(l.m_8055_(p.m_6625_(2)));
	}

	@Override
	public boolean m_7898_(BlockState s, LevelReader l, BlockPos p) {
		// An upper half stays only on the tall lower half of this same block.
		if (s.m_61143_(f_52858_) == DoubleBlockHalf.UPPER) {
			BlockState lower = l.m_8055_(p.m_7495_());
			return lower.m_60713_(this) && lower.m_61143_(f_52858_) == DoubleBlockHalf.LOWER && lower.m_61143_(TALL);
		}
		if (s.m_61143_(TALL)) return LotusRootBlock.support(l, p, this);
		if (!WaterGarden.source(l.m_8055_(p.m_7495_()))) return false;
		// A short lotus needs ground under at most a few blocks of water.
		for (int d = 2; d <= 4; d++) {
			BlockState b = l.m_8055_(p.m_6625_(d));
			// The first block that is not a source decides. For example, sources at y-1 and y-2
			// with ground at y-3 return true at d=3, while sources all the way to y-4 fall through
			// to false.
			if (!WaterGarden.source(b)) return WaterGarden.ground(b);
		}
		return false;
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext c) {
		BlockPos p = c.m_8083_();
		// A placed lotus is always TALL. Placement is refused with null when m_151570_ holds above
		// p, when the block above fails m_60795_, or when support fails.
		return c.m_43725_().m_151570_(p.m_7494_())
				|| !c.m_43725_().m_8055_(p.m_7494_()).m_60795_()
				|| !LotusRootBlock.support(c.m_43725_(), p, this) ? null
				: m_49966_().m_61124_(TALL, true).m_61124_(FACING, c.m_8125_().m_122424_());
	}

	@Override public void m_6402_(Level l, BlockPos p, BlockState s, LivingEntity e, ItemStack stack) {
		// The placement state covers only the lower position, so the upper half is written here.
		// The root is attached only when l.f_46443_ is false.
		if (s.m_61143_(TALL)) l.m_7731_(p.m_7494_(), s.m_61124_(f_52858_, DoubleBlockHalf.UPPER), 3);
		if (!l.f_46443_) LotusRootBlock.attach(l, p, s);
	}

	@Override
	public void m_6810_(BlockState s, Level l, BlockPos p, BlockState next, boolean moving) {
		// Only the lower half detaches, and only when it is replaced by another block, so state
		// changes such as bloom keep the root.
		if (!next.m_60713_(this) && s.m_61143_(f_52858_) == DoubleBlockHalf.LOWER && !l.f_46443_)
			LotusRootBlock.detach(l, p, this);
		super.m_6810_(s, l, p, next, moving);
	}

	@Override
	public BlockState m_7417_(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos q) {
		// A short lotus is removed only when a change comes from below and the survival check
		// fails; it then becomes the default state of Blocks.f_50016_.
		if (s.m_61143_(TALL)) return super.m_7417_(s, d, n, l, p, q);
		if (d == Direction.DOWN && !s.m_60710_(l, p)) return Blocks.f_50016_.m_49966_();
		l.m_186460_(p, this, 1);
		return s;
	}

	public BlockPos root(BlockState s, BlockPos p) {
		// Maps either half to the lower-half position, where the root and the TALL and BLOOM
		// values that callers need are read.
		return s.m_61143_(f_52858_) == DoubleBlockHalf.UPPER ? p.m_7495_() : p;
	}

	public boolean upgrade(ServerLevel l, BlockPos p, BlockState s) {
		// An already tall lotus counts as success. Otherwise growth needs shallow water, a block
		// above that passes m_60795_, and m_151570_ false for that block.
		if (s.m_61143_(TALL)) return true;
		if (!shallow(l, p) || !l.m_8055_(p.m_7494_()).m_60795_() || l.m_151570_(p.m_7494_()))
			return false;
		BlockState lower = s.m_61124_(TALL, true).m_61124_(f_52858_, DoubleBlockHalf.LOWER);
		// The lower half is written first because the upper half's survival rule requires a tall
		// lower half of this block under it.
		l.m_7731_(p, lower, 18);
		l.m_7731_(p.m_7494_(), lower.m_61124_(f_52858_, DoubleBlockHalf.UPPER), 18);
		LotusRootBlock.attach(l, p, lower);
		l.m_46672_(p, this);
		return true;
	}

	/** Sets BLOOM on the lower half and, for a tall lotus, on the upper half too. */
	public void bloom(Level l, BlockPos p, boolean value) {
		BlockState s = l.m_8055_(p);
		if (!s.m_60713_(this)) return;
		// Callers pass the lower-half position. From the upper half, only that half would change,
		// since the block above it is not this block.
		l.m_7731_(p, s.m_61124_(BLOOM, value), Block.UPDATE_CLIENTS);
		if (s.m_61143_(TALL)) {
			BlockState top = l.m_8055_(p.m_7494_());
			if (top.m_60713_(this)) l.m_7731_(p.m_7494_(), top.m_61124_(BLOOM, value), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
		// One fixed box, 1 to 15 on x and z and 0 to 16 on y, for both halves and both forms.
		return Block.m_49796_(1.0, 0.0, 1.0, 15.0, 16.0, 15.0);
	}

	@Override
	public void m_213897_(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		// A short lotus only tries to grow. A tall half that fails its survival check is removed
		// with m_7471_(p, false), and a surviving lower half re-attaches its root.
		if (!s.m_61143_(TALL)) { upgrade(l, p, s); return; }
		if (!s.m_60710_(l, p)) l.m_7471_(p, false);
		else if (s.m_61143_(f_52858_) == DoubleBlockHalf.LOWER) LotusRootBlock.attach(l, p, s);
	}

	@Override
	public void m_213898_(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
		// Upper halves are skipped so that each tall plant rolls once, through its lower half.
		if (s.m_61143_(f_52858_) == DoubleBlockHalf.UPPER) return;
		if (!s.m_61143_(TALL)) { upgrade(l, p, s); return; }
		if (!s.m_60710_(l, p)) { l.m_46961_(p, true); return; }
		LotusRootBlock.attach(l, p, s);
		// Below 8, a tall lotus only keeps its root. At 8 or more, an unbloomed lotus blooms on a
		// roll of 0 out of 8, and a bloomed one spreads on a roll of 0 out of 16.
		if (l.m_46803_(p) < 8) return;
		if (!s.m_61143_(BLOOM)) {
			if (r.m_188503_(8) == 0) bloom(l, p, true);
		} else if (r.m_188503_(16) == 0) WaterGarden.spread(l, p, this, r);
	}

	@Override
	public boolean m_7370_(LevelReader l, BlockPos p, BlockState s, boolean client) {
		BlockPos root = root(s, p);
		// Judged from the lower half. A tall lotus always qualifies because bloom or spread
		// remains, and a short one qualifies only where upgrade would find shallow water and room
		// above.
		return s.m_61143_(TALL) || shallow(l, root) && l.m_8055_(root.m_7494_()).m_60795_();
	}

	@Override
	public boolean m_214167_(Level l, RandomSource r, BlockPos p, BlockState s) {
		return true;
	}

	@Override
	public void m_214148_(ServerLevel l, RandomSource r, BlockPos p, BlockState s) {
		// The state is read again at the lower half because s may be the upper half's. Each bone
		// meal advances one stage: grow, then bloom, then spread.
		p = root(s, p);
		s = l.m_8055_(p);
		if (!s.m_61143_(TALL)) upgrade(l, p, s);
		else if (!s.m_61143_(BLOOM)) bloom(l, p, true);
		else WaterGarden.spread(l, p, this, r);
	}

	@Override public BlockState m_6843_(BlockState s, Rotation r) {
		// Rotation and mirroring change only FACING; TALL, BLOOM and the half stay as they are.
		return s.m_61124_(FACING, r.m_55954_(s.m_61143_(FACING)));
	}

	@Override public BlockState m_6943_(BlockState s, Mirror m) {
		return s.m_61124_(FACING, m.m_54848_(s.m_61143_(FACING)));
	}
}
