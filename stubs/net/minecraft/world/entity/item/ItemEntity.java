// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.item.ItemEntity): a dropped item stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        m_32045_(stack);
    }

    /** getItem */
    public ItemStack m_32055_() { return item; }
    /** setItem */
    public void m_32045_(ItemStack stack) { item = stack; }
    /** setPickUpDelay */
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    /** setDefaultPickUpDelay */
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    /** setNoPickUpDelay */
    public void setNoPickUpDelay() { pickupDelay = 0; }
    /** hasPickUpDelay */
    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (item.m_41619_() || age != -32768 && ++age >= 6000) m_146870_();
    }

    /** setUnlimitedLifetime */
    public void m_149678_() { age = -32768; }
}
