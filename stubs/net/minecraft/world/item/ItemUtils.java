// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ItemUtils): helpers for items that are used up into another item.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    /** createFilledResult: one of the held stack becomes the filled item (creative players keep the empty one) */
    public static ItemStack m_41813_(ItemStack empty, Player player, ItemStack filled) { return createFilledResult(empty, player, filled, true); }

    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled, boolean limitCreative) {
        boolean creative = player.m_150110_().f_35937_;
        if (limitCreative && creative) {
            if (!player.m_150109_().contains(filled)) player.m_150109_().add(filled);
            return empty;
        }
        if (!creative) empty.m_41774_(1);
        if (empty.m_41619_()) return filled;
        if (!player.m_150109_().add(filled)) player.drop(filled, false);
        return empty;
    }
}
