// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.MenuType): a kind of container menu, with how a client builds it from the server's extra data.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T> {
    public interface Factory<T> { T create(int windowId, Inventory inventory, FriendlyByteBuf data); }

    private final Factory<T> factory;

    public MenuType(Factory<T> factory) { this.factory = factory; }

    /** Builds the client's copy of a menu the server opened. */
    public T create(int windowId, Inventory inventory, FriendlyByteBuf data) { return factory.create(windowId, inventory, data); }
}
