// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageTypes): the vanilla damage types the stand-in knows.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryManager;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = register("generic");
    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire");
    public static final ResourceKey<DamageType> CACTUS = register("cactus");
    public static final ResourceKey<DamageType> SWEET_BERRY_BUSH = register("sweet_berry_bush");
    /** ARROW */
    public static final ResourceKey<DamageType> f_268739_ = register("arrow");

    private static ResourceKey<DamageType> register(String name) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
        // Each type gets exhaustion 0.1 and its key name as message id, while the game's differ,
        // e.g. on_fire has onFire and 0.0.
        RegistryManager.create(Registries.f_268580_).register(key.m_135782_(), new DamageType(name, 0.1F));
        return key;
    }
}
