// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ShovelItem): a shovel.
package net.minecraft.world.item;

import net.minecraftforge.common.ToolActions;

public class ShovelItem extends DiggerItem {
    /**
     * Unlike vanilla, it takes no tier.
     */
    public ShovelItem(Item.Properties properties) { super(properties, net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL, ToolActions.SHOVEL_FLATTEN, ToolActions.DEFAULT_SHOVEL_ACTIONS); }
}
