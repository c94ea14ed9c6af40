// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.HoeItem): a hoe.
package net.minecraft.world.item;

import net.minecraftforge.common.ToolActions;

public class HoeItem extends DiggerItem {
    /**
     * Takes no tier or attack values, unlike Minecraft's hoe.
     */
    public HoeItem(Item.Properties properties) { super(properties, net.minecraft.tags.BlockTags.MINEABLE_WITH_HOE, ToolActions.HOE_TILL, ToolActions.DEFAULT_HOE_ACTIONS); }
}
