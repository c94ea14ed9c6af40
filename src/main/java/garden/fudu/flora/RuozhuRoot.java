/*
 * Block entity holding per-root growth state: four quadrant height limits, a quadrant cursor and
 * an eight-bit spread mask. Limits and the mask are filled lazily from a supplied random source.
 * Loading checks every saved value, and bad data reverts to the unset state, which is then filled
 * again.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class RuozhuRoot extends BlockEntity {
    /**
     * A zero entry means the quadrant has no limit yet; loading keeps only values from 6 to 12.
     */
    final int[] limits = new int[4];
    int nextQuadrant;
    int spreadDirections;

    int spreadDirections(RandomSource random) {
        // Any mask without exactly four set bits, including the 0 left by loading, is rebuilt.
        // Drawing a bit that is already set adds nothing, so the loop runs until four distinct
        // bits are set.
        if (Integer.bitCount(spreadDirections) != 4) {
            spreadDirections = 0;
            while (Integer.bitCount(spreadDirections) < 4) spreadDirections |= 1 << random.m_188503_(8);
            m_6596_();
        }
        return spreadDirections;
    }

    public RuozhuRoot(BlockPos pos, BlockState state) { super(BambooContent.ROOT.get(), pos, state); }
    void initialize(int mask, RandomSource random) {
        for (int i = 0; i < 4; i++)
            if ((mask & 1 << i) != 0 && limits[i] == 0) limits[i] = 6 + random.m_188503_(7);
        m_6596_();
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128385_("HeightLimits", limits);
        tag.m_128405_("NextQuadrant", nextQuadrant);
        tag.m_128405_("SpreadDirections", spreadDirections);
    }
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        int[] saved = tag.m_128465_("HeightLimits");
        for (int i = 0; i < 4; i++) limits[i] = i < saved.length && saved[i] >= 6 && saved[i] <= 12 ? saved[i] : 0;
        int directions = tag.m_128451_("SpreadDirections");
        spreadDirections = directions >= 0 && directions <= 255 && Integer.bitCount(directions) == 4 ? directions : 0;
        // floorMod keeps the cursor in 0 to 3 even for a negative saved value, e.g. -1 becomes 3.
        nextQuadrant = Math.floorMod(tag.m_128451_("NextQuadrant"), 4);
    }
}
