// Stand-in for Minecraft 1.20.1 (net.minecraft.world.SimpleMenuProvider): makes a menu with a title.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Unlike the game's class, this stub implements no MenuProvider and nests its own MenuConstructor
 * interface.
 */
public final class SimpleMenuProvider {
    public interface MenuConstructor { AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player); }

    private final MenuConstructor menuConstructor;
    private final Component title;

    public SimpleMenuProvider(MenuConstructor menuConstructor, Component title) {
        this.menuConstructor = menuConstructor;
        this.title = title;
    }

    public Component getDisplayName() { return title; }
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) { return menuConstructor.createMenu(containerId, inventory, player); }
}
