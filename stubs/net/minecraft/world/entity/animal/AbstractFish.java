// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.AbstractFish): a fish that lives in water and fits in a bucket.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's fish, which flop on land and swim with their own goals and move control, this
 * stub adds no goals or swimming of its own.
 */
public abstract class AbstractFish extends Mob implements Bucketable {
    private boolean fromBucket;

    protected AbstractFish(EntityType<? extends AbstractFish> type, Level level) { super(type, level); }

    /** createAttributes */
    public static AttributeSupplier.Builder m_27495_() { return m_21552_().m_22268_(Attributes.f_22276_, 3.0); }

    @Override public boolean m_27487_() { return fromBucket; }
    @Override public void m_27497_(boolean value) { fromBucket = value; }
    @Override public void m_6872_(ItemStack bucket) { Bucketable.saveDefaultDataToBucketTag(this, bucket); }
    @Override public void m_142278_(CompoundTag tag) { Bucketable.loadDefaultDataFromBucketTag(this, tag); }
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6785_(double distance) { return !fromBucket && getCustomName() == null; }
    /** getFlopSound */
    protected abstract SoundEvent m_5699_();

    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return Bucketable.bucketMobPickup(player, hand, this).orElse(super.m_6071_(player, hand));
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("FromBucket", fromBucket); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); fromBucket = tag.m_128471_("FromBucket"); }
}
