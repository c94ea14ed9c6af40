// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.CraftingRecipe): a recipe made in a crafting grid.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.TransientCraftingContainer;

public interface CraftingRecipe extends Recipe<TransientCraftingContainer> {
    @Override default RecipeType<?> getType() { return RecipeType.f_44107_; }
}
