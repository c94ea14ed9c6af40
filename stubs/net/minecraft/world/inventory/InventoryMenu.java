// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.InventoryMenu): the player's own inventory screen menu.
package net.minecraft.world.inventory;

public class InventoryMenu {
    /** broadcastChanges: the client shares the server's stacks in-process, so there is nothing to send */
    public void m_38946_() {}
}
