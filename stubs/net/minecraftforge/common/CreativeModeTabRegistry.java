// Stand-in for Forge 47 (net.minecraftforge.common.CreativeModeTabRegistry): the registered creative tabs in their order.
package net.minecraftforge.common;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.ForgeRegistries;

public class CreativeModeTabRegistry {
    public static ResourceLocation getName(CreativeModeTab tab) { return ForgeRegistries.CREATIVE_MODE_TABS.getKey(tab); }

    /** The tabs in registration order; each mod declares its tabs after the ones named in withTabsBefore. */
    public static List<CreativeModeTab> getSortedCreativeModeTabs() { return List.copyOf(ForgeRegistries.CREATIVE_MODE_TABS.getValues()); }
}
