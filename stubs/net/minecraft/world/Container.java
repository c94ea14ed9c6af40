// Stand-in for Minecraft 1.20.1 (net.minecraft.world.Container): numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * stillValid defaults to true here, while the game's interface leaves it abstract for each
 * container.
 */
public interface Container {
    /** getContainerSize */
    int m_6643_();
    /** isEmpty */
    boolean isEmpty();
    /** getItem */
    ItemStack m_8020_(int slot);
    /** removeItem */
    ItemStack removeItem(int slot, int amount);
    /** removeItemNoUpdate */
    ItemStack removeItemNoUpdate(int slot);
    /** setItem */
    void m_6836_(int slot, ItemStack stack);
    /** setChanged */
    void m_6596_();
    /** clearContent */
    void m_6211_();
    /** stillValid */
    default boolean stillValid(net.minecraft.world.entity.player.Player player) { return true; }
    /** countItem */
    default int m_18947_(Item item) {
        int count = 0;
        for (int i = 0; i < m_6643_(); i++) if (m_8020_(i).m_150930_(item)) count += m_8020_(i).m_41613_();
        return count;
    }
}
