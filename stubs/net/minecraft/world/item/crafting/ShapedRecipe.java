// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.ShapedRecipe): a crafting recipe laid out in a pattern.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final int width, height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.id = id; this.width = width; this.height = height; this.ingredients = ingredients; this.result = result;
    }

    /** getWidth */
    public int m_44220_() { return width; }
    /** getHeight */
    public int m_44221_() { return height; }
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public ItemStack m_5874_(TransientCraftingContainer grid, RegistryAccess access) { return result.m_41777_(); }
    @Override public ResourceLocation getId() { return id; }

    /** The pattern matches at some offset in the grid (or mirrored), and every other slot is empty. */
    @Override
    public boolean m_5818_(TransientCraftingContainer grid, Level level) {
        for (int dx = 0; dx <= grid.width() - width; dx++)
            for (int dy = 0; dy <= grid.height() - height; dy++)
                if (matches(grid, dx, dy, false) || matches(grid, dx, dy, true)) return true;
        return false;
    }

    private boolean matches(TransientCraftingContainer grid, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < grid.width(); x++) for (int y = 0; y < grid.height(); y++) {
            int px = x - dx, py = y - dy;
            Ingredient wanted = Ingredient.of();
            if (px >= 0 && py >= 0 && px < width && py < height) wanted = ingredients.get((mirrored ? width - 1 - px : px) + py * width);
            ItemStack stack = grid.m_8020_(x + y * grid.width());
            if (wanted.isEmpty() ? !stack.m_41619_() : !wanted.test(stack)) return false;
        }
        return true;
    }
}
