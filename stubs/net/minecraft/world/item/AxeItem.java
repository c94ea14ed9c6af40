// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.AxeItem): an axe.
package net.minecraft.world.item;

import net.minecraftforge.common.ToolActions;

public class AxeItem extends DiggerItem {
    /**
     * Use here only strips, while Minecraft also scrapes and unwaxes.
     */
    public AxeItem(Item.Properties properties) { super(properties, net.minecraft.tags.BlockTags.f_144280_, ToolActions.AXE_STRIP, ToolActions.DEFAULT_AXE_ACTIONS); }
}
