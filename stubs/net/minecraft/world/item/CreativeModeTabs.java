// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.CreativeModeTabs): builds every registered tab's contents, and the search tab listing them all.
package net.minecraft.world.item;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.common.CreativeModeTabRegistry;

public class CreativeModeTabs {
    private static final CreativeModeTab SEARCH = CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.search"))
        .m_257501_((parameters, output) -> {
            for (CreativeModeTab tab : CreativeModeTabRegistry.getSortedCreativeModeTabs()) tab.m_261235_().forEach(output::accept);
        }).m_257652_();

    /** searchTab */
    public static CreativeModeTab m_258007_() { return SEARCH; }

    /** tryRebuildTabContents: every tab is built anew, then the search tab */
    public static boolean m_269226_(FeatureFlagSet features, boolean hasPermissions, RegistryAccess access) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(features, hasPermissions, access);
        for (CreativeModeTab tab : CreativeModeTabRegistry.getSortedCreativeModeTabs()) tab.m_269498_(parameters);
        SEARCH.m_269498_(parameters);
        return true;
    }
}
