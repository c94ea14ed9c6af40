// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.CreativeModeTab): a creative inventory tab and the items it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private Collection<ItemStack> displayItems = new ArrayList<>();
    private Collection<ItemStack> displayItemsSearchTab = new ArrayList<>();
    private ItemStack icon;

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    /** getDisplayName */
    public Component m_40786_() { return displayName; }
    /** getIconItem */
    public ItemStack getIconItem() {
        if (icon == null) icon = iconGenerator.get();
        return icon;
    }
    /** getDisplayItems */
    public Collection<ItemStack> m_260957_() { return displayItems; }
    /** getSearchTabDisplayItems */
    public Collection<ItemStack> m_261235_() { return displayItemsSearchTab; }

    /** buildContents: runs the tab's generator; an item listed twice is refused, as the game refuses it */
    public void m_269498_(ItemDisplayParameters parameters) {
        List<ItemStack> tab = new ArrayList<>();
        LinkedHashSet<Item> seen = new LinkedHashSet<>();
        displayItemsGenerator.accept(parameters, new Output() {
            @Override public void accept(ItemStack stack, TabVisibility visibility) {
                if (stack.m_41613_() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
                // Only the item is compared here, so any tagged stack passes, while Minecraft
                // refuses the same item with the same tag unless the entry is search-only.
                if (!seen.add(stack.m_41720_()) && !stack.m_41782_())
                    throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + displayName.getString());
                // Visibility is ignored and each stack goes to both lists, while Minecraft keeps
                // parent-only stacks out of search and search-only ones out of the tab.
                tab.add(stack);
            }
        });
        displayItems = tab;
        displayItemsSearchTab = new ArrayList<>(tab);
    }

    public record ItemDisplayParameters(net.minecraft.world.flag.FeatureFlagSet enabledFeatures, boolean hasPermissions, RegistryAccess holders) {}

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        /** accept */
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        /** accept(stack, visibility) */
        void accept(ItemStack stack, TabVisibility visibility);
        /** accept(item) */
        default void m_246326_(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
        /** accept(stack) */
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    public static class Builder {
        private Component displayName = Component.m_237113_("");
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};

        /** title */
        public Builder m_257941_(Component title) { displayName = title; return this; }
        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }
        /** Forge: orders this tab after the named ones (they come first in registration order here) */
        public Builder withTabsBefore(net.minecraft.resources.ResourceLocation... tabs) { return this; }
        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
