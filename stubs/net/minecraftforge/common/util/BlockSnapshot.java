// Stand-in for Forge 47 (net.minecraftforge.common.util.BlockSnapshot): a block state and block entity data, kept to be restored.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    /**
     * Held strongly here, whereas Forge holds the level through a weak reference and, once that is
     * cleared, looks the level up again by dimension.
     */
    private final LevelAccessor level;
    private final BlockPos pos;
    private final int flag;
    private final BlockState state;
    private final CompoundTag nbt;

    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state, CompoundTag nbt, int flag) {
        this.dim = dim;
        this.level = level;
        this.pos = pos.m_7949_();
        this.state = state;
        this.nbt = nbt;
        this.flag = flag;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) { return create(dim, level, pos, 3); }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flag) {
        BlockEntity entity = level.m_7702_(pos);
        return new BlockSnapshot(dim, level, pos, level.m_8055_(pos), entity == null ? null : entity.m_187480_(), flag);
    }

    public BlockPos getPos() { return pos; }
    public int getFlag() { return flag; }
    public BlockState getReplacedBlock() { return state; }
    public BlockState getCurrentBlock() { return level.m_8055_(pos); }
    public LevelAccessor getLevel() { return level; }
    public ResourceKey<Level> getDimension() { return dim; }
    public CompoundTag getTag() { return nbt; }

    public boolean restore(boolean force, boolean notifyNeighbors) { return restoreToLocation(level, pos, force, notifyNeighbors); }

    /** Puts the kept state (and block entity data) back. */
    public boolean restoreToLocation(LevelAccessor world, BlockPos at, boolean force, boolean notifyNeighbors) {
        BlockState current = world.m_8055_(at);
        if (current.m_60734_() != state.m_60734_() && !force) return false;
        world.m_7731_(at, state, notifyNeighbors ? flag : flag & ~1);
        BlockEntity entity = world.m_7702_(at);
        if (entity != null && nbt != null) entity.m_142466_(nbt);
        return true;
    }
}
