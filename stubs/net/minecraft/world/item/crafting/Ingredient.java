// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.Ingredient): a test that accepts some items.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) { this.items = items; }

    /** of(items) */
    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    /** of(stacks) */
    public static Ingredient of(ItemStack... stacks) { return new Ingredient(stacks.clone()); }

    /** getItems */
    public ItemStack[] m_43908_() { return items.clone(); }

    /**
     * An empty ingredient accepts nothing here, while the game's accepts an empty stack.
     */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        for (ItemStack item : items) if (stack.m_150930_(item.m_41720_())) return true;
        return false;
    }

    /** isEmpty */
    public boolean isEmpty() { return items.length == 0; }
}
