// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.RecipeType): a kind of recipe.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
    static <T> RecipeType<T> simple(String name) { return new RecipeType<>() { @Override public String toString() { return name; } }; }
}
