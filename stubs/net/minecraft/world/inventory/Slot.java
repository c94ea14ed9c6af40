// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.Slot): one slot of a menu, showing an item.
package net.minecraft.world.inventory;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Supplier<ItemStack> item;

    public Slot(Supplier<ItemStack> item) { this.item = item; }

    /** getItem */
    public ItemStack m_7993_() { return item.get(); }
}
