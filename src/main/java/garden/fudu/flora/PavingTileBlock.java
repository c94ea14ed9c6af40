/*
 * Paver blocks that store a horizontal facing and a staggered flag, in a full-block form and a
 * slab form. Both default to north and not staggered. Rotation turns the facing, and mirroring is
 * turned into the rotation for the current facing so it goes through the same path. When a slab is
 * placed into an existing slab of the same block, it keeps that slab's facing and flag, so
 * completing a double slab does not change the pattern.
 */
package garden.fudu.flora;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class PavingTileBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty STAGGERED = BooleanProperty.m_61465_("staggered");

    PavingTileBlock(BlockBehaviour.Properties p) {
        super(p);
        // The default state is set only after the properties are registered by the
        // state-definition method below.
        m_49959_(m_49966_().m_61124_(f_54117_, Direction.NORTH).m_61124_(STAGGERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(f_54117_, STAGGERED);
    }

    @Override
    public BlockState m_6843_(BlockState s, Rotation r) { return s.m_61124_(f_54117_, r.m_55954_(s.m_61143_(f_54117_))); }

    @Override
    public BlockState m_6943_(BlockState s, Mirror m) { return m_6843_(s, m.m_54846_(s.m_61143_(f_54117_))); }

    public static final class Slab extends SlabBlock {
        public Slab(BlockBehaviour.Properties p) {
            super(p);
            m_49959_(m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH).m_61124_(STAGGERED, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            // The slab's own properties come from super first; facing and staggered are added on
            // top.
            super.m_7926_(b);
            b.m_61104_(HorizontalDirectionalBlock.f_54117_, STAGGERED);
        }

        @Override
        public BlockState m_6843_(BlockState s, Rotation r) { return s.m_61124_(HorizontalDirectionalBlock.f_54117_, r.m_55954_(s.m_61143_(HorizontalDirectionalBlock.f_54117_))); }

        @Override
        public BlockState m_6943_(BlockState s, Mirror m) { return m_6843_(s, m.m_54846_(s.m_61143_(HorizontalDirectionalBlock.f_54117_))); }

        @Override
        public BlockState m_5573_(BlockPlaceContext c) {
            // super picks the slab type and may return null, which means the placement is refused.
            BlockState s = super.m_5573_(c);
            if (s == null) return null;
            // Reads the block at the clicked position; if it is this block, the placement is
            // completing a double slab and takes over its facing and flag, otherwise it falls back
            // to north and false regardless of where the player is looking.
            BlockState old = c.m_43725_().m_8055_(c.m_8083_());
            return s.m_61124_(HorizontalDirectionalBlock.f_54117_, old.m_60713_(this) ? old.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH)
                    .m_61124_(STAGGERED, old.m_60713_(this) && old.m_61143_(STAGGERED));
        }
    }
}
