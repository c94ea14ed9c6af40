// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.ShapelessRecipe): a crafting recipe whose ingredients may lie anywhere in the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(ResourceLocation id, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id; this.result = result; this.ingredients = ingredients;
    }

    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public ItemStack m_5874_(TransientCraftingContainer grid, RegistryAccess access) { return result.m_41777_(); }
    @Override public ResourceLocation getId() { return id; }

    /** Each stack in the grid takes one unused ingredient, and every ingredient is taken. */
    @Override
    public boolean m_5818_(TransientCraftingContainer grid, Level level) {
        List<Ingredient> left = new ArrayList<>(ingredients);
        for (int slot = 0; slot < grid.width() * grid.height(); slot++) {
            ItemStack stack = grid.m_8020_(slot);
            if (stack.m_41619_()) continue;
            // A stack takes the first unused ingredient that accepts it, without backtracking, so
            // overlapping ingredients can fail here where the game finds a full assignment.
            if (!left.removeIf(new java.util.function.Predicate<>() {
                boolean taken;
                @Override public boolean test(Ingredient ingredient) { return !taken && (taken = ingredient.test(stack)); }
            })) return false;
        }
        return left.isEmpty();
    }
}
