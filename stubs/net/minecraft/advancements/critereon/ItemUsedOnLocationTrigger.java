// Stand-in for Minecraft 1.20.1 (net.minecraft.advancements.critereon.ItemUsedOnLocationTrigger): the trigger for an item used on a block; the stand-in has no advancements.
package net.minecraft.advancements.critereon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemUsedOnLocationTrigger {
    /** trigger */
    public void m_285767_(ServerPlayer player, BlockPos pos, ItemStack stack) {}
}
