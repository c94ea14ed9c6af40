// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.MobBucketItem): a water bucket holding a mob (Forge's constructor takes suppliers).
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.material.Fluid;

public class MobBucketItem extends BucketItem {
    private final Supplier<? extends EntityType<?>> type;

    public MobBucketItem(Supplier<? extends EntityType<?>> type, Supplier<? extends Fluid> fluid, Supplier<? extends SoundEvent> emptySound, Item.Properties properties) {
        super(null, properties);
        this.type = type;
    }

    public EntityType<?> getFishType() { return type.get(); }
}
