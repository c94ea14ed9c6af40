// Stand-in for Minecraft 1.20.1 (net.minecraft.world.SimpleContainer): a plain list of item slots.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(ItemStack... stacks) { this.items = NonNullList.of(ItemStack.f_41583_, stacks); }
    public SimpleContainer(int size) { this.items = NonNullList.m_122780_(size, ItemStack.f_41583_); }

    @Override public int m_6643_() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = items.get(slot).m_255036_(Math.min(amount, items.get(slot).m_41613_()));
        items.get(slot).m_41774_(taken.m_41613_());
        return taken;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return items.set(slot, ItemStack.f_41583_); }
    /**
     * Unlike the game's setItem, this one neither caps the stack's count at the max stack size nor
     * calls setChanged.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
    /**
     * The body is empty because this stub keeps no listeners; the game's setChanged notifies the
     * container's listeners.
     */
    @Override public void m_6596_() {}
    @Override public void m_6211_() { for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_); }
}
