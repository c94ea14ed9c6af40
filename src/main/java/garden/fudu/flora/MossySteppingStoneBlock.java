/*
 * A pond stone that gains moss on random ticks: while SteppingStoneMoss.wet holds, each tick has a
 * 1 in 8 chance to raise MOSS by one step, stopping once it reaches 3.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Stepping stone that slowly gathers moss while wet. */
public final class MossySteppingStoneBlock extends PondStoneBlock {
    public static final IntegerProperty MOSS = SteppingStoneMoss.MOSS;
    public MossySteppingStoneBlock(){ super(false,BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_60913_(1.5F,6F).m_60955_().m_60977_()); }
    /**
     * MOSS must be added to the state definition, or reading it during the tick would throw.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block,BlockState> b){ super.m_7926_(b); b.m_61104_(MOSS); }
    /**
     * A stone that can no longer stay in place is broken, with drops, instead of growing.
     */
    @Override public void m_213898_(BlockState s,ServerLevel l,BlockPos p,RandomSource r){ if(!s.m_60710_(l,p)){ l.m_46961_(p,true); return; } if(s.m_61143_(MOSS)<3&&SteppingStoneMoss.wet(l,p,s)&&r.m_188503_(8)==0) l.m_7731_(p,s.m_61122_(MOSS),2); }
}
