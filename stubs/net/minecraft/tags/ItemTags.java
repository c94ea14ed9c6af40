// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.ItemTags): the item tags the mod names, with vanilla members; tag files on the class path add more.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryManager;

public final class ItemTags {
    /** PLANKS */
    public static final TagKey<Item> f_13168_ = tag("planks", "minecraft:oak_planks");
    /** WOODEN_DOORS */
    public static final TagKey<Item> f_13173_ = tag("wooden_doors", "minecraft:oak_door", "minecraft:bamboo_door");
    /** WOODEN_TRAPDOORS */
    public static final TagKey<Item> f_13178_ = tag("wooden_trapdoors", "minecraft:oak_trapdoor");

    private static TagKey<Item> tag(String name, String... members) {
        TagKey<Item> key = TagKey.m_203882_(Registries.ITEM, new ResourceLocation(name));
        RegistryManager.create(Registries.ITEM).defineTag(key, members);
        return key;
    }
}
