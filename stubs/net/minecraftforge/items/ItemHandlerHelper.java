// Stand-in for Forge 47 (net.minecraftforge.items.ItemHandlerHelper): item hand-over helpers.
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    /** Puts the stack into the player's inventory; what does not fit drops at the player. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.m_41619_()) return;
        player.m_150109_().add(stack);
        if (!stack.m_41619_()) player.drop(stack, false);
    }
}
