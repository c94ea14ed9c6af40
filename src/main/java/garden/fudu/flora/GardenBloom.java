/*
 * A single static helper: change first checks that pos holds one of the two variants of the
 * species, then writes the requested variant, returning false and changing nothing when the check
 * fails.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Swaps a garden flower between its flowering and non-flowering block, keeping both halves of tall flowers. */
public final class GardenBloom {
    /**
     * species must be a key of both FuduFlora.FLOWERS and NONFLOWERING_FLOWERS, since an unknown
     * one makes get return null and the call throws. Asking for the variant already present still
     * rewrites the block and returns true.
     */
    public static boolean change(Level level, BlockPos pos, String species, boolean flowering) {
        BlockState current = level.m_8055_(pos);
        Block original = FuduFlora.FLOWERS.get(species).get();
        Block plain = FuduFlora.NONFLOWERING_FLOWERS.get(species).get();
        if (!current.m_60713_(original) && !current.m_60713_(plain)) return false;
        BlockState target = (flowering ? original : plain).m_49966_();
        // Tall flowers are handled as a pair: if pos is the upper half, bottom is pos.m_7495_(),
        // otherwise pos itself. Both bottom and bottom.m_7494_() must be this block with LOWER and
        // UPPER halves, or nothing changes.
        if (current.m_60734_() instanceof net.minecraft.world.level.block.TallFlowerBlock) {
            BlockPos bottom = current.m_61143_(net.minecraft.world.level.block.DoublePlantBlock.f_52858_)
                == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
            BlockState lower = level.m_8055_(bottom);
            BlockState upper = level.m_8055_(bottom.m_7494_());
            if (!lower.m_60713_(current.m_60734_()) || !upper.m_60713_(current.m_60734_())
                || lower.m_61143_(net.minecraft.world.level.block.DoublePlantBlock.f_52858_)
                    != DoubleBlockHalf.LOWER
                || upper.m_61143_(net.minecraft.world.level.block.DoublePlantBlock.f_52858_)
                    != DoubleBlockHalf.UPPER) return false;
            // Both halves are written with UPDATE_KNOWN_SHAPE, so the first write does not run a
            // shape check against the other half while that half is still the old block; m_46672_
            // is called on both only once both are in place.
            level.m_7731_(bottom, target.m_61124_(
                net.minecraft.world.level.block.DoublePlantBlock.f_52858_,
                DoubleBlockHalf.LOWER), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            level.m_7731_(bottom.m_7494_(), target.m_61124_(
                net.minecraft.world.level.block.DoublePlantBlock.f_52858_,
                DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            level.m_46672_(bottom, target.m_60734_());
            level.m_46672_(bottom.m_7494_(), target.m_60734_());
        } else {
            // A single flower takes one write with m_46597_'s own flags.
            level.m_46597_(pos, target);
        }
        return true;
    }
}
