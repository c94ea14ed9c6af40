// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.MobBucketItem): a water bucket holding a mob (Forge's constructor takes suppliers).
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.material.Fluid;

public class MobBucketItem extends BucketItem {
    private final Supplier<? extends EntityType<?>> type;

    public MobBucketItem(Supplier<? extends EntityType<?>> type, Supplier<? extends Fluid> fluid, Supplier<? extends SoundEvent> emptySound, Item.Properties properties) {
        super(fluid, properties);
        this.type = type;
    }

    public EntityType<?> getFishType() { return type.get(); }

    /** checkExtraContent: the bucket's mob is let out at the position, from the bucket's data and with the bucket's name */
    @Override public void m_142131_(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level level, ItemStack bucket, net.minecraft.core.BlockPos pos) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel)) return;
        net.minecraft.world.entity.Entity mob = type.get().m_20615_(level);
        if (mob == null) return;
        mob.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        if (mob instanceof net.minecraft.world.entity.animal.Bucketable fish) {
            fish.m_142278_(bucket.m_41784_());
            fish.m_27497_(true);
        }
        if (bucket.m_41788_()) mob.m_6593_(bucket.m_41786_());
        level.m_7967_(mob);
    }
}
