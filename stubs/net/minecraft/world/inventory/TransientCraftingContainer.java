// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.TransientCraftingContainer): the crafting grid of a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class TransientCraftingContainer extends SimpleContainer {
    private final int width, height;

    /**
     * The menu is ignored here, while Minecraft's grid tells its menu of each change.
     */
    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        super(width * height);
        this.width = width;
        this.height = height;
    }

    public int width() { return width; }
    public int height() { return height; }
}
