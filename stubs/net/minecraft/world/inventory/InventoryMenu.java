// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.InventoryMenu): the player's own inventory screen menu.
package net.minecraft.world.inventory;

public class InventoryMenu {
    /** broadcastChanges: slot changes are not sent to any client here */
    public void m_38946_() {}
}
