// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.DoubleHighBlockItem): places a two-block-tall block, clearing the cell above first.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Item.Properties properties) { super(block, properties); }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        var level = context.m_43725_();
        var above = context.m_8083_().m_7494_();
        // Any fluid in the cell stays here, even lava; Minecraft puts water where water is, else
        // air.
        BlockState fill = level.m_6425_(above).m_76188_();
        level.m_7731_(above, fill, 27);
        return super.placeBlock(context, state);
    }
}
