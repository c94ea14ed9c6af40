// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Inventory): a player's 36 slots, armour and off hand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** selected */
    public int f_35977_;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    /** getSelected */
    public ItemStack getSelected() { return f_35974_.get(f_35977_); }

    /** add: puts the stack into matching stacks, then free slots; what does not fit stays in it */
    public boolean add(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Unlike Minecraft's, this does not try the selected slot and the off hand before the
        // other slots, and never fills the off hand.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack) && slot.isStackable()) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                slot.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.setCount(0);
            }
        }
        return stack.m_41619_();
    }

    /** contains: a stack of the same item and tag is held */
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_() && ItemStack.m_150942_(m_8020_(i), stack)) return true;
        return false;
    }

    @Override public int m_6643_() { return f_35974_.size() + armor.size() + offhand.size(); }
    @Override public boolean isEmpty() {
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }
    private NonNullList<ItemStack> listFor(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? armor : offhand; }
    private int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }
    @Override public ItemStack m_8020_(int slot) { return slot < 0 || slot >= m_6643_() ? ItemStack.f_41583_ : listFor(slot).get(indexIn(slot)); }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_255036_(Math.min(amount, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        return taken;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack stack = m_8020_(slot); m_6836_(slot, ItemStack.f_41583_); return stack; }
    @Override public void m_6836_(int slot, ItemStack stack) { listFor(slot).set(indexIn(slot), stack); }
    /**
     * Does nothing here; Minecraft's counts each change.
     */
    @Override public void m_6596_() {}
    @Override public void m_6211_() { f_35974_.clear(); armor.clear(); offhand.clear(); }
}
