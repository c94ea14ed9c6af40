// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.PlaceOnWaterBlockItem): a block item placed on the water surface, not by clicking a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class PlaceOnWaterBlockItem extends BlockItem {
    public PlaceOnWaterBlockItem(Block block, Item.Properties properties) { super(block, properties); }

    @Override public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
}
