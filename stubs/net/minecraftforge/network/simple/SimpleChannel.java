// Stand-in for Forge 47 (net.minecraftforge.network.simple.SimpleChannel): a mod's channel; packets are handed over in-process between the client and its integrated server.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();
    private final Map<Integer, Class<?>> indices = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (indices.putIfAbsent(index, type) != null) throw new IllegalArgumentException("Index " + index + " is taken on " + name);
        messages.put(type, new Message<>(type, encoder, decoder, handler, direction));
    }

    /** From the client to the server it plays on: the sender is that server's player with the client player's id. */
    public <M> void sendToServer(M message) {
        Minecraft client = Minecraft.m_91087_();
        MinecraftServer server = client.m_91092_();
        // With no integrated server or no local player, the message is dropped here; Forge sends
        // it over the client's connection to whichever server it joined.
        if (server == null || client.f_91074_ == null) return;
        ServerPlayer sender = server.m_6846_().m_11259_(client.f_91074_.m_20148_());
        if (sender != null) deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, server);
    }

    /** From the server to a player: it arrives when that player's client is the one playing here. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft client = Minecraft.m_91087_();
        // Only the local player's client receives it, within this call; Forge sends to any
        // player's connection, and the handler runs later on a network thread.
        if (client.f_91074_ != null && client.f_91074_.m_20148_().equals(target.player().m_20148_()))
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, Runnable::run);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, java.util.concurrent.Executor receiver) {
        Message<M> codec = (Message<M>) messages.get(message.getClass());
        if (codec == null) throw new IllegalStateException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (codec.direction.isPresent() && codec.direction.get() != direction)
            throw new IllegalStateException(message.getClass().getSimpleName() + " may not be sent " + direction);
        FriendlyByteBuf buffer = new FriendlyByteBuf(null);
        codec.encoder.accept(message, buffer);
        M received = codec.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender, receiver);
        codec.handler.accept(received, () -> context);
    }
}
