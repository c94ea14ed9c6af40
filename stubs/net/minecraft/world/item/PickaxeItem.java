// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.PickaxeItem): a pickaxe.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Item.Properties properties) { super(properties, BlockTags.f_144282_, ToolAction.get("pickaxe_dig"), Set.of(ToolAction.get("pickaxe_dig"))); }
}
