// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Bucketable): a mob a water bucket can pick up and release.
package net.minecraft.world.entity.animal;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;

public interface Bucketable {
    /** fromBucket */
    boolean m_27487_();
    /** setFromBucket */
    void m_27497_(boolean value);
    /** saveToBucketTag */
    void m_6872_(ItemStack bucket);
    /** loadFromBucketTag */
    void m_142278_(CompoundTag tag);
    /** getBucketItemStack */
    ItemStack m_28282_();

    static void saveDefaultDataToBucketTag(LivingEntity entity, ItemStack bucket) {
        if (entity.getCustomName() != null) bucket.setHoverName(entity.getCustomName());
        // Only the name and health go into the bucket here; Minecraft also stores the NoAI,
        // Silent, NoGravity, Glowing and Invulnerable flags.
        bucket.m_41784_().m_128350_("Health", entity.m_21223_());
    }

    static void loadDefaultDataFromBucketTag(LivingEntity entity, CompoundTag tag) {
        if (tag.m_128441_("Health")) entity.m_21153_(tag.m_128457_("Health"));
    }

    /** A water bucket used on the mob takes it into the bucket. */
    static <T extends LivingEntity & Bucketable> Optional<InteractionResult> bucketMobPickup(Player player, InteractionHand hand, T entity) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(Items.f_42447_) || !entity.m_6084_()) return Optional.empty();
        ItemStack bucket = entity.m_28282_();
        entity.m_6872_(bucket);
        player.m_21008_(hand, ItemUtils.createFilledResult(stack, player, bucket, false));
        entity.m_146870_();
        return Optional.of(InteractionResult.m_19078_(entity.m_9236_().f_46443_));
    }
}
