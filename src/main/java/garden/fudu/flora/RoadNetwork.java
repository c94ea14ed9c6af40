/*
 * Defines a two-message channel. The client sends an Action holding an int. On the main thread the
 * server runs RoadTool.action, turns an IllegalArgumentException into a message, updates the
 * player's inventory and menu, and replies with a copy of the held item's tag plus the message. On
 * the client the reply opens RoadClient.
 */
package garden.fudu.flora;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Network protocol. Actions run on the server, which replies with the held item's tag and a message. */
public final class RoadNetwork {
    /**
     * Both version predicates require exact equality with this string, so a peer with any other
     * value is refused.
     */
    private static final String V = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("fudu_flora", "road_ramps"), () -> V, V::equals, V::equals);

    public record Action(int action) {}
    public record Result(CompoundTag state, Component message) {
        /**
         * The tag is written before the component, and read must follow the same order.
         */
        public void write(FriendlyByteBuf buf) { buf.m_130079_(state); buf.m_130083_(message); }
        public static Result read(FriendlyByteBuf buf) { return new Result(buf.m_130260_(), buf.m_130238_()); }
    }

    public static void register() {
        CHANNEL.registerMessage(0, Action.class, (m, b) -> b.m_130130_(m.action), b -> new Action(b.m_130242_()),
                (m, s) -> {
                    var ctx = s.get();
                    // The work is queued onto the main thread, while the packet is marked handled
                    // right away.
                    ctx.enqueueWork(() -> {
                        var player = ctx.getSender();
                        // Without a sender player, nothing runs and no reply is sent.
                        if (player == null) return;
                        Component message;
                        // Only IllegalArgumentException becomes a message; any other exception
                        // escapes this task.
                        try { message = RoadTool.action(player, m.action); }
                        catch (IllegalArgumentException e) { message = RoadText.errorText(e); }
                        // These run after the action whether it succeeded or failed, before the
                        // reply is built.
                        player.m_150109_().m_6596_();
                        player.f_36095_.m_38946_();
                        // Send a copy of the held item's tag back together with the result message.
                        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Result(
                                player.m_21205_().m_41784_().m_6426_(), message));
                    });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Result.class, Result::write, Result::read, (m, s) -> {
            var ctx = s.get();
            // DistExecutor runs this only on the client, so RoadClient is touched only there.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> RoadClient.open(m.state, m.message)));
            ctx.setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
