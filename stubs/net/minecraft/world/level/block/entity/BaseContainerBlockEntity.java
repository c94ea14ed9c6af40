// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.BaseContainerBlockEntity): a block entity that holds item slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected NonNullList<ItemStack> items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    /**
     * Minecraft saves CustomName as JSON text and parses it back; this stub keeps only the plain
     * string and reads no Lock.
     */
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_); ContainerHelper.m_18980_(tag, items); if (tag.m_128441_("CustomName")) customName = net.minecraft.network.chat.Component.m_237113_(tag.m_128461_("CustomName")); }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); ContainerHelper.m_18973_(tag, items); if (customName != null) tag.m_128359_("CustomName", customName.getString()); }
    @Override public int m_6643_() { return items.size(); }
    /**
     * With no name set, this stub always shows the chest key; Minecraft asks each container for
     * its own default name.
     */
    private net.minecraft.network.chat.Component customName;
    /** setCustomName */
    public void m_58638_(net.minecraft.network.chat.Component name) { customName = name; }
    /** getDisplayName */
    public net.minecraft.network.chat.Component m_5446_() { return customName != null ? customName : net.minecraft.network.chat.Component.m_237115_("container.chest"); }
    @Override public boolean isEmpty() { for (ItemStack stack : items) if (!stack.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = items.get(slot);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_255036_(Math.min(amount, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        return taken;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack stack = items.get(slot); items.set(slot, ItemStack.f_41583_); return stack; }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); m_6596_(); }
    @Override public void m_6211_() { items.clear(); }
    /** setItems */
    protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    /** getItems */
    protected NonNullList<ItemStack> getItems() { return items; }
}
