// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.CraftingMenu): a crafting table's menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CraftingMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;

    public CraftingMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.NULL); }
    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId);
        this.access = access;
    }

    /**
     * This stub's shift-click moves nothing and the menu never closes, unlike Minecraft, which
     * moves stacks and checks the table's reach.
     */
    @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
    @Override public boolean m_6875_(Player player) { return true; }
}
