// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.PickaxeItem): a pickaxe.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolActions;

public class PickaxeItem extends DiggerItem {
    /**
     * Unlike vanilla, it takes no tier.
     */
    public PickaxeItem(Item.Properties properties) { super(properties, BlockTags.f_144282_, ToolActions.PICKAXE_DIG, ToolActions.DEFAULT_PICKAXE_ACTIONS); }
}
