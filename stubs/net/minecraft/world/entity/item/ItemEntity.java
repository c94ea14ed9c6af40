// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.item.ItemEntity): a dropped item stack in the level, which falls, rests on blocks and floats on water.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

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
        // In water it rises (at most 0.06 a tick) to the water's surface; elsewhere it falls 0.04 a tick.
        Vec3 motion = m_20184_();
        if (m_20069_()) {
            BlockPos pos = m_20183_();
            motion = new Vec3(motion.f_82479_, Math.min(0.06, pos.m_123342_() + m_9236_().m_6425_(pos).m_76155_(m_9236_(), pos) - m_20186_()), motion.f_82481_);
        } else if (!isNoGravity()) motion = motion.m_82520_(0, -0.04, 0);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        double drag = m_20069_() ? 0.8 : m_20096_() ? 0.588 : 0.98;
        m_20256_(m_20184_().m_82542_(drag, 0.98, drag));
        if (item.m_41619_() || age != -32768 && ++age >= 6000) m_146870_();
    }

    /** setUnlimitedLifetime */
    public void m_149678_() { age = -32768; }
}
