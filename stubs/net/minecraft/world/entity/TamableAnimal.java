// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.TamableAnimal): an animal a player can tame, order to sit and own.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Tameness, owner and sitting are plain fields in this stub, unlike Minecraft, which keeps them in
 * synched entity data sent to clients and converts an old name-string owner on load.
 */
public abstract class TamableAnimal extends Animal {
    private boolean tame;
    private UUID owner;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        m_5849_();
    }

    /** reassessTameGoals */
    protected void m_5849_() {}
    /** isTame */
    public boolean m_21824_() { return tame; }
    /** setTame */
    public void m_7105_(boolean value) { tame = value; m_5849_(); }
    /** getOwnerUUID */
    public UUID m_21805_() { return owner; }
    /** setOwnerUUID */
    public void m_21816_(UUID id) { owner = id; }
    /** getOwner */
    public LivingEntity m_269323_() { return owner == null || m_9236_() == null ? null : m_9236_().m_46003_(owner); }
    /** isOwnedBy */
    public boolean m_21830_(LivingEntity entity) { return entity == m_269323_(); }
    /** isOrderedToSit */
    public boolean m_21827_() { return orderedToSit; }
    /** setOrderedToSit */
    public void m_21839_(boolean value) { orderedToSit = value; }
    /** isInSittingPose */
    public boolean m_21825_() { return inSittingPose; }
    /** setInSittingPose */
    public void m_21837_(boolean value) { inSittingPose = value; }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        tame = owner != null;
        orderedToSit = tag.m_128471_("Sitting");
        inSittingPose = orderedToSit;
        m_5849_();
    }
}
