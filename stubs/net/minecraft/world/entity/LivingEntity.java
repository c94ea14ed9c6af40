// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.LivingEntity): an entity with health, hands and armour that travels by its delta movement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private final net.minecraft.world.entity.ai.attributes.AttributeSupplier attributes;
    /** hurtTime */
    public int f_20916_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** yya, zza: the steering input (up, forward) that the move control sets and travel is handed */
    public float yya, zza;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = net.minecraft.world.entity.ai.attributes.DefaultAttributes.getSupplier(type);
        health = m_21233_();
        m_274367_(0.6F);
    }

    /** getAttributeValue: the type's base value, or the attribute's default */
    public double getAttributeValue(net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        return attributes != null && attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : attribute.defaultValue();
    }
    /** getRandom */
    public net.minecraft.util.RandomSource m_217043_() { return f_19796_; }
    /** tick: then the living update */
    @Override public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        m_8107_();
    }
    /** aiStep: the server's AI step, then travel */
    public void m_8107_() {
        if (m_21515_()) serverAiStep();
        m_7023_(new Vec3(0, yya, zza));
    }
    /** serverAiStep */
    protected void serverAiStep() {}
    /** travel: where the AI runs, the entity is pushed 0.02 of its input a tick in water and falls 0.08 a tick out of it, moves by its delta movement, and slows down: to 0.8 in water, sideways to 0.546 on the ground and 0.91 in the air, downward to 0.98 */
    public void m_7023_(Vec3 input) {
        if (!m_21515_()) return;
        boolean water = m_20069_();
        if (water) m_19920_(0.02F, input);
        else if (!isNoGravity()) m_20256_(m_20184_().m_82520_(0, -0.08, 0));
        m_6478_(MoverType.SELF, m_20184_());
        double drag = water ? 0.8 : m_20096_() ? 0.546 : 0.91;
        m_20256_(m_20184_().m_82542_(drag, water ? 0.8 : 0.98, drag));
    }
    /** isEffectiveAi */
    public boolean m_21515_() { return m_9236_() != null && !m_9236_().f_46443_; }
    /** calculateEntityAnimation */
    public void m_267651_(boolean flying) { f_267362_.update((float) Math.sqrt(m_20184_().m_165925_()) * 4.0F); }
    /** causeFallDamage */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    /** canBreatheUnderwater */
    public boolean m_6040_() { return false; }
    /** getHurtSound */
    protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource source) { return null; }
    /** getDeathSound */
    protected net.minecraft.sounds.SoundEvent m_5592_() { return null; }
    /** getSoundVolume */
    protected float m_6121_() { return 1.0F; }
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { tag.m_128350_("Health", health); }
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }

    /** getItemBySlot */
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    /** getArmorSlots */
    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) armor.add(getItemBySlot(slot));
        return armor;
    }
    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    /** getOffhandItem */
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    /** broadcastBreakEvent(hand): the stand-in shows no break effect */
    public void m_21190_(InteractionHand hand) {}

    /** getHealth */
    public float m_21223_() { return health; }
    /** setHealth */
    public void m_21153_(float value) { health = Math.max(0, Math.min(m_21233_(), value)); }
    /** getMaxHealth */
    public float m_21233_() { return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_); }
    /** heal */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    /** isBaby */
    public boolean m_6162_() { return false; }
    /** damageSources */
    public DamageSources m_269291_() { return new DamageSources(); }

    /** hurt: the damage Forge's damage event leaves is taken from health */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_() == null || m_9236_().f_46443_ || !m_6084_()) return false;
        LivingDamageEvent event = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0) return false;
        m_21153_(health - event.getAmount());
        if (health <= 0) remove(RemovalReason.KILLED);
        return true;
    }

    @Override public boolean m_6084_() { return !isRemoved() && health > 0; }

    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO */
    public float f_20884_;
    /** yHeadRot */
    public float f_20885_;
    /** yHeadRotO */
    public float f_20886_;
}
