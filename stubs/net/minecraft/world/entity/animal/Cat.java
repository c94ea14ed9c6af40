// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Cat): the vanilla cat: tame, collar, lying down, breeding, and its goals.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    private CatAvoidEntityGoal<Player> avoidPlayersGoal;
    private DyeColor collar = DyeColor.RED;
    private boolean lying;

    public Cat(EntityType<? extends Cat> type, Level level) { super(type, level); }

    /** createAttributes */
    public static AttributeSupplier.Builder m_28168_() {
        return m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.ATTACK_DAMAGE, 3.0);
    }

    /**
     * Only three goals are set here; Minecraft's cat also floats, sits when ordered, is tempted by
     * fish, lies on beds, strolls, attacks and hunts.
     */
    @Override protected void m_8099_() {
        f_21345_.m_25352_(1, new PanicGoal(this, 1.5));
        f_21345_.m_25352_(6, new FollowOwnerGoal(this, 1.0, 10.0F, 5.0F, false));
        f_21345_.m_25352_(9, new BreedGoal(this, 0.8));
    }

    /** reassessTameGoals: untamed cats keep away from players */
    @Override protected void m_5849_() {
        if (avoidPlayersGoal == null) avoidPlayersGoal = new CatAvoidEntityGoal<>(this, Player.class, 16.0F, 0.8, 1.33);
        f_21345_.m_25363_(avoidPlayersGoal);
        if (!m_21824_()) f_21345_.m_25352_(4, avoidPlayersGoal);
    }

    /** customServerAiStep: a cat steered faster than its walking speed runs */
    @Override protected void customServerAiStep() { setSprinting(getMoveControl().hasWanted() && getMoveControl().getSpeedModifier() > 1.0); }

    /** isLying */
    public boolean m_28164_() { return lying; }
    /** setLying */
    public void m_28181_(boolean value) { lying = value; }
    /** getLieDownAmount */
    public float m_28183_(float partialTick) { return lying ? 1.0F : 0.0F; }
    /** getCollarColor */
    public DyeColor m_28166_() { return collar; }
    /** setCollarColor */
    public void m_28131_(DyeColor color) { collar = color; }

    /** mobInteract: a hurt tame cat takes fish from its owner and heals by the fish's food value */
    @Override public net.minecraft.world.InteractionResult m_6071_(Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_21824_() && m_21830_(player) && m_6898_(stack) && m_21223_() < m_21233_()) {
            if (!m_9236_().f_46443_) {
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                // A flat 2 health is added here, unlike Minecraft, which heals by the fish's
                // nutrition.
                m_21153_(m_21223_() + 2.0F);
            }
            return net.minecraft.world.InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("CollarColor", (byte) collar.ordinal());
    }

    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("CollarColor")) collar = DyeColor.m_41053_(tag.m_128451_("CollarColor"));
    }

    @Override public boolean m_6898_(ItemStack stack) { return stack.m_150930_(Items.f_42526_) || stack.m_150930_(Items.f_42527_); }

    @Override public boolean m_7848_(Animal other) {
        return m_21824_() && other instanceof Cat cat && cat.m_21824_() && super.m_7848_(other);
    }

    /** getBreedOffspring: a kitten of this cat's kind, tamed to this cat's owner */
    @Override public Cat m_142606_(ServerLevel level, AgeableMob partner) {
        Cat kitten = (Cat) m_6095_().m_20615_(level);
        // No variant is passed down here; Minecraft's kitten takes one parent's variant at random.
        if (kitten != null && m_21824_()) {
            kitten.m_21816_(m_21805_());
            kitten.m_7105_(true);
            kitten.m_28131_(f_19796_.m_188499_() ? collar : partner instanceof Cat cat ? cat.collar : collar);
        }
        return kitten;
    }

    static class CatAvoidEntityGoal<T extends LivingEntity> extends AvoidEntityGoal<T> {
        CatAvoidEntityGoal(Cat cat, Class<T> avoided, float distance, double walkSpeed, double sprintSpeed) {
            super(cat, avoided, distance, walkSpeed, sprintSpeed);
        }
    }
}
