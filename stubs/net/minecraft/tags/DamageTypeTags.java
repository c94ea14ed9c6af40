// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.DamageTypeTags): the damage type tags the mod names, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraftforge.registries.RegistryManager;

public final class DamageTypeTags {
    /** IS_PROJECTILE */
    public static final TagKey<DamageType> f_268524_ = tag("is_projectile", "minecraft:arrow", "minecraft:trident", "minecraft:mob_projectile", "minecraft:fireball", "minecraft:thrown");
    /** IS_FIRE */
    public static final TagKey<DamageType> f_268745_ = tag("is_fire", "minecraft:in_fire", "minecraft:on_fire", "minecraft:lava", "minecraft:hot_floor", "minecraft:fireball");

    /**
     * Members are fixed at class load; the game fills tags from data packs on reload.
     */
    private static TagKey<DamageType> tag(String name, String... members) {
        TagKey<DamageType> key = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(name));
        RegistryManager.create(Registries.f_268580_).defineTag(key, members);
        return key;
    }
}
