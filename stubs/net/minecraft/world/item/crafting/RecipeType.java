// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.RecipeType): a kind of recipe.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
    /** CRAFTING */
    RecipeType<CraftingRecipe> f_44107_ = simple("crafting");
    /** SMELTING */
    RecipeType<Recipe<net.minecraft.world.Container>> f_44108_ = simple("smelting");
    /** STONECUTTING */
    RecipeType<StonecutterRecipe> f_44112_ = simple("stonecutting");

    static <T> RecipeType<T> simple(String name) { return new RecipeType<>() { @Override public String toString() { return name; } }; }
}
