// Stand-in for Forge 47 (net.minecraftforge.network.NetworkHooks): Forge's spawn packet for modded entities and menu opening; packets are handed over in-process.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class NetworkHooks {
    /** The packet that tells clients to add the entity. */
    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {}

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return new SpawnEntity(entity); }

    private static int nextWindowId;

    /**
     * openScreen: the server opens the menu for the player; when that player is this process's client,
     * the client builds its copy from the extra data and opens the screen registered for the type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openScreen(ServerPlayer player, SimpleMenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        int id = nextWindowId = nextWindowId % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(id, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || !client.f_91074_.m_20148_().equals(player.m_20148_())) return;
        FriendlyByteBuf buffer = new FriendlyByteBuf(null);
        extraData.accept(buffer);
        MenuType type = menu.getType();
        MenuScreens.open(type, client, provider.getDisplayName(), (AbstractContainerMenu) type.create(id, client.f_91074_.m_150109_(), buffer));
    }
}
