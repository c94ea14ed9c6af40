// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.TransientCraftingContainer): the crafting grid of a menu.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements Container {
    private final NonNullList<ItemStack> items;
    private final int width, height;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        this.items = NonNullList.m_122780_(width * height, ItemStack.f_41583_);
        this.width = width;
        this.height = height;
    }

    public int width() { return width; }
    public int height() { return height; }
    @Override public int m_6643_() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = items.get(slot).m_255036_(Math.min(amount, items.get(slot).m_41613_()));
        items.get(slot).m_41774_(taken.m_41613_());
        return taken;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return items.set(slot, ItemStack.f_41583_); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
    @Override public void m_6596_() {}
    @Override public void m_6211_() { for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_); }
}
