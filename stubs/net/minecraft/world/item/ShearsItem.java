// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ShearsItem): shears.
package net.minecraft.world.item;

/**
 * Lacks vanilla's faster cutting and wear.
 */
public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) { super(properties); }
    @Override public boolean canPerformAction(ItemStack stack, net.minecraftforge.common.ToolAction action) { return net.minecraftforge.common.ToolActions.DEFAULT_SHEARS_ACTIONS.contains(action); }
}
