// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen): the creative inventory: pages of tabs and a scrolling grid of the selected tab's items.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.CreativeTabsScreenPage;
import net.minecraftforge.common.CreativeModeTabRegistry;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private final List<CreativeTabsScreenPage> pages = new ArrayList<>();
    private CreativeTabsScreenPage currentPage;

    public CreativeModeInventoryScreen(Player player, FeatureFlagSet features, boolean operatorItems) {
        super(new ItemPickerMenu(), player.m_150109_(), Component.m_237119_());
        List<CreativeModeTab> tabs = CreativeModeTabRegistry.getSortedCreativeModeTabs();
        for (int i = 0; i < tabs.size(); i += 10) pages.add(new CreativeTabsScreenPage(tabs.subList(i, Math.min(tabs.size(), i + 10))));
        if (!pages.isEmpty()) currentPage = pages.get(0);
    }

    public void setCurrentPage(CreativeTabsScreenPage page) { currentPage = page; }

    /**
     * Only refills the grid and scrolls to its top; the real method also rebuilds the slots for
     * the inventory tab and deals with the search box.
     */
    private void selectTab(CreativeModeTab tab) {
        f_97732_.items.clear();
        f_97732_.items.addAll(tab.m_260957_());
        f_97732_.m_98642_(0);
    }

    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}

    public static class ItemPickerMenu extends AbstractContainerMenu {
        final List<ItemStack> items = new ArrayList<>();
        private int firstRow;

        ItemPickerMenu() { super(null, 0); }

        /** getSlot: the 45 slots show five rows of nine from the scrolled row on */
        public Slot m_38853_(int index) {
            // Each call makes a new slot that reads the grid when asked, unlike the real menu,
            // which returns the same slot object from its list.
            return new Slot(() -> {
                int at = firstRow * 9 + index;
                return index < 45 && at < items.size() ? items.get(at) : ItemStack.f_41583_;
            });
        }
        /** canScroll */
        public boolean m_98654_() { return items.size() > 45; }
        /** scrollTo */
        public void m_98642_(float position) {
            int hidden = Math.max(0, (items.size() + 8) / 9 - 5);
            firstRow = Math.max(0, Math.min(hidden, (int) (position * hidden + 0.5)));
        }
        @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
        @Override public boolean m_6875_(Player player) { return true; }
    }
}
