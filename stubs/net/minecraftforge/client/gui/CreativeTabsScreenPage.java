// Stand-in for Forge 47 (net.minecraftforge.client.gui.CreativeTabsScreenPage): one page of tabs in the creative screen.
package net.minecraftforge.client.gui;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;

public class CreativeTabsScreenPage {
    private final List<CreativeModeTab> tabs;

    public CreativeTabsScreenPage(List<CreativeModeTab> tabs) { this.tabs = List.copyOf(tabs); }

    public List<CreativeModeTab> getVisibleTabs() { return tabs; }
}
