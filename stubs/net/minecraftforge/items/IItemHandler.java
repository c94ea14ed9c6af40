// Stand-in for Forge 47 (net.minecraftforge.items.IItemHandler): slots of items that other code can reach.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();
    ItemStack getStackInSlot(int slot);
}
