// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.InventoryMenu): the player's own inventory screen menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() { super(null, 0); }

    /** broadcastChanges: slot changes are not sent to any client here */
    public void m_38946_() {}
    @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
    @Override public boolean m_6875_(Player player) { return true; }
}
