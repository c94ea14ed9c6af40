// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.ChestBlock): a chest; its contents drop when it is broken.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends BaseEntityBlock {
    public ChestBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Unlike Minecraft, which also updates nearby comparators after dropping the contents,
        // this stub only drops them.
        if (!state.m_60713_(replacement.m_60734_()) && level.m_7702_(pos) instanceof ChestBlockEntity chest) Containers.dropContents(level, pos, chest);
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
