// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.MenuType): a kind of container menu.
package net.minecraft.world.inventory;

public class MenuType<T> {}
