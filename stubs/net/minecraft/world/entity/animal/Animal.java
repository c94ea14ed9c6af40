// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Animal): an animal that is fed to fall in love and breed.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    @Override public void m_8107_() {
        super.m_8107_();
        if (m_146764_() != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }

    /** isFood: each animal here names its own food */
    public boolean m_6898_(ItemStack stack) { return false; }
    /** isInLove */
    public boolean m_27593_() { return inLove > 0; }
    /** setInLoveTime */
    public void m_27601_(int ticks) { inLove = ticks; }
    /**
     * The player is ignored here, unlike Minecraft, which records it as the cause of the love for
     * the breeding stat and trigger.
     */
    public void setInLove(Player player) { inLove = 600; }
    public void resetLove() { inLove = 0; }
    public boolean canFallInLove() { return inLove <= 0; }
    /** canMate */
    public boolean m_7848_(Animal other) { return other != this && other.getClass() == getClass() && m_27593_() && other.m_27593_(); }

    /** mobInteract: food makes a grown animal fall in love, and a baby grow up a tenth of its time left sooner */
    @Override public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_6898_(stack) || m_146764_() > 0 || m_146764_() == 0 && !canFallInLove()) return super.m_6071_(player, hand);
        if (!m_9236_().f_46443_) {
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            if (m_6162_()) m_146762_(m_146764_() - m_146764_() / 10); else setInLove(player);
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /** spawnChildFromBreeding: Forge's baby event may change or cancel the child */
    public void m_27563_(ServerLevel level, Animal partner) {
        AgeableMob child = m_142606_(level, partner);
        BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(this, partner, child);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        child = event.getChild();
        if (cancelled) {
            m_146762_(6000); partner.m_146762_(6000); resetLove(); partner.resetLove();
            return;
        }
        if (child != null) {
            child.m_146762_(-24000);
            child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0.0F, 0.0F);
            // Only the parents are reset and the child added here; Minecraft also awards the
            // breeding stat and drops experience when mob loot is on.
            m_146762_(6000); partner.m_146762_(6000); resetLove(); partner.resetLove();
            level.m_7967_(child);
        }
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("InLove", inLove); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); inLove = tag.m_128451_("InLove"); }
}
