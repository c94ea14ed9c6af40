/*
 * A waterloggable stone with four horizontal link flags and a waterlogged flag. Placement takes
 * the waterlogged flag from WaterGarden.source on the state already at the spot, then fills each
 * horizontal link through connect. Neighbour updates keep the water ticking and relink the changed
 * side. When the block below changes and the stone can no longer stand, they schedule a tick one
 * later, and that tick breaks the stone. The edging field, fixed at construction, decides whether
 * links are ever set.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Pond stone standing on a firm bed and keeping the source water it is placed in; edging links to edging beside it. */
public class PondStoneBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.f_61368_;
    public static final BooleanProperty EAST = BlockStateProperties.f_61369_;
    public static final BooleanProperty SOUTH = BlockStateProperties.f_61370_;
    public static final BooleanProperty WEST = BlockStateProperties.f_61371_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * Fixed per instance; when false, connect returns the state unchanged, so plain stones keep
     * all four links false.
     */
    public final boolean edging;

    public PondStoneBlock(boolean edging) { this(edging, BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_60913_(1.5F, 6F).m_60955_()); }

    public PondStoneBlock(boolean edging, BlockBehaviour.Properties properties) {
        super(properties);
        this.edging = edging;
        // The default state has no links and no water; placement and neighbour updates set them
        // afterwards.
        m_49959_(f_49792_.m_61090_().m_61124_(NORTH, false).m_61124_(EAST, false).m_61124_(SOUTH, false)
                .m_61124_(WEST, false).m_61124_(WATERLOGGED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(NORTH, EAST, SOUTH, WEST, WATERLOGGED); }

    /**
     * Every direction that is not north, east or south falls through to WEST, so a vertical
     * direction would be misread; connect calls this only after its axis check.
     */
    private BooleanProperty link(Direction d) { return d == Direction.NORTH ? NORTH : d == Direction.EAST ? EAST : d == Direction.SOUTH ? SOUTH : WEST; }

    /** Only edging links, and only to edging of the same block beside it. */
    private BlockState connect(BlockState s, Direction d, BlockState neighbour) { return edging && d.m_122434_().m_122479_() ? s.m_61124_(link(d), neighbour.m_60713_(this)) : s; }

    @Override public BlockState m_5573_(BlockPlaceContext c) {
        BlockPos p = c.m_8083_();
        // The flag is read from the state being replaced, so a stone set into source water keeps
        // that water.
        BlockState s = m_49966_().m_61124_(WATERLOGGED, WaterGarden.source(c.m_43725_().m_8055_(p)));
        for (Direction d : Direction.Plane.HORIZONTAL) s = connect(s, d, c.m_43725_().m_8055_(p.m_121945_(d)));
        return s;
    }

    /** The bed below must be firm on top; over open water there is nothing to stand on. */
    @Override public boolean m_7898_(BlockState s, LevelReader l, BlockPos p) { return l.m_8055_(p.m_7495_()).m_60783_(l, p.m_7495_(), Direction.UP); }

    /**
     * A waterlogged stone reports a water fluid state; otherwise the base block's answer stands.
     */
    @Override public FluidState m_5888_(BlockState s) { return s.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(s); }

    @Override public BlockState m_7417_(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos q) {
        // While waterlogged, each neighbour change schedules a water tick so the kept water goes
        // on flowing to its neighbours.
        if (s.m_61143_(WATERLOGGED)) l.m_186469_(p, Fluids.f_76193_, Fluids.f_76193_.m_6718_(l));
        // A lost bed is judged on the scheduled tick, which breaks the stone and leaves its water.
        if (d == Direction.DOWN && !s.m_60710_(l, p)) l.m_186460_(p, this, 1);
        // Only the side that changed is relinked; the other three links keep their values.
        return connect(s, d, n);
    }

    /**
     * Support is checked again when the tick runs, so a bed restored within the one-tick delay
     * saves the stone.
     */
    @Override public void m_213897_(BlockState s, ServerLevel l, BlockPos p, RandomSource r) { if (!s.m_60710_(l, p)) l.m_46961_(p, true); }
}
