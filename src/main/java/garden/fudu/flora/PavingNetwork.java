/*
 * Two-message channel for the paving tool. The client sends an Action id. The server, on its main
 * thread, checks the sender, the held tool and the id range, runs PavingTool.action, syncs the
 * player's inventory, and replies with a Result that holds a copy of the held item's tag and a
 * message. The client side of the Result opens the paving panel. register must run before anything
 * is sent, and it fixes discriminator 0 for Action and 1 for Result.
 */
package garden.fudu.flora;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class PavingNetwork {
    /**
     * Both sides report and accept only the version "2", so a peer with any other version is
     * rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("fudu_flora", "sidewalk_paving"), () -> "2", "2"::equals, "2"::equals);

    record Action(int id) {}
    record Result(CompoundTag state, Component message) {}

    public static void send(ServerPlayer p, Component message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new Result(p.m_21205_().m_41784_().m_6426_(), message));
    }

    public static void register() {
        CHANNEL.registerMessage(0, Action.class, (msg, buf) -> buf.m_130130_(msg.id), buf -> new Action(buf.m_130242_()), (msg, supplier) -> {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer p = context.getSender();
                // A missing sender, the wrong held item, or an id outside 0 to 11 is dropped
                // silently, with no reply.
                if (p == null || !p.m_21205_().m_150930_(SidewalkWorks.TOOL.get()) || msg.id < 0 || msg.id > 11) return;
                Component result;
                try { result = PavingTool.action(p, msg.id); }
                catch (IllegalArgumentException ex) { result = PavingTool.text(ex.getMessage()); }
                // The inventory is marked changed and the player's menu is broadcast, so the
                // edited item is synced before the reply is sent.
                p.m_150109_().m_6596_();
                p.f_36095_.m_38946_();
                send(p, result);
            });
            context.setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Result.class, (msg, buf) -> {
            buf.m_130079_(msg.state); buf.m_130083_(msg.message);
        }, buf -> new Result(buf.m_130260_(), buf.m_130238_()), (msg, supplier) -> {
            NetworkEvent.Context context = supplier.get();
            // DistExecutor limits the PavingClient call to the client side.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> PavingClient.open(msg.state, msg.message)));
            context.setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
