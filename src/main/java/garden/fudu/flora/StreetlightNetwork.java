/*
 * Sets up a Forge SimpleChannel whose version "1" must match on both sides and carries four
 * messages: rotation requests and catalog subscriptions go to the server, and rotation results and
 * catalog pages go to the client. Every handler queues its work onto the main thread with
 * enqueueWork. A rotation request is checked by apply(), which returns an empty string on success
 * or a short error code, and rotate() always sends that code back in a Result. Catalog pages hold
 * at most 256 entries and 256 removals each.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class StreetlightNetwork {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("fudu_flora", "streetlights"), () -> "1", "1"::equals, "1"::equals);
    public record Rotate(int menu, int step) {}
    public record Result(int menu, String error) {}
    public record Catalog(boolean reset, List<StreetlightCatalog.Entry> entries,
                          List<BlockPos> removed) {}
    public record Request() {}

    public static void register() {
        // Discriminators 0 to 3 identify each message on the wire, so they and the field order
        // must stay the same on both ends.
        CHANNEL.registerMessage(0, Rotate.class, (m,b) -> { b.m_130130_(m.menu); b.m_130130_(m.step); },
                b -> new Rotate(b.m_130242_(), b.m_130242_()), StreetlightNetwork::rotate, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // The error string is capped at 128 characters on both write and read; the client handler
        // only runs on the client distribution.
        CHANNEL.registerMessage(1, Result.class, (m,b) -> { b.m_130130_(m.menu); b.m_130072_(m.error,128); },
                b -> new Result(b.m_130242_(), b.m_130136_(128)), (m,s) -> { var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StreetlightClient.result(m))); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Catalog.class, StreetlightNetwork::encode, StreetlightNetwork::decode,
                (m, s) -> { var c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> StreetlightDh.receive(m))); c.setPacketHandled(true); },
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Carries no payload; a request without a sender is ignored.
        CHANNEL.registerMessage(3, Request.class, (m, b) -> {}, b -> new Request(),
                (m, s) -> { var c = s.get(); c.enqueueWork(() -> { if (c.getSender() != null)
                    StreetlightCatalog.subscribe(c.getSender()); }); c.setPacketHandled(true); },
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
    public static void send(ServerPlayer p, Object message) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), message); }
    /**
     * Checks run in order and stop at the first failure: the open menu must match the id and still
     * be valid, the step must be 0 to 719, and a wrench must be in either hand, else "denied"; the
     * root must keep the menu's UUID and revision, else "stale"; two player permission checks
     * follow, else "denied". The same step returns "" without work, and a failed rotation returns
     * "blocked".
     */
    public static String apply(ServerPlayer player, Rotate message) {
        if (!(player.f_36096_ instanceof StreetlightMenu menu) || menu.f_38840_ != message.menu
                || !menu.m_6875_(player) || message.step < 0 || message.step >= 720)
            return "denied";
        if (!player.m_21205_().m_150930_((Item) Streetlights.WRENCH.get())
                && !player.m_21206_().m_150930_((Item) Streetlights.WRENCH.get()))
            return "denied";
        StreetlightEntity root = StreetlightStructure.owner(player.m_9236_(), menu.root);
        // A revision that changed after the menu opened makes the request "stale" even when the
        // UUID matches.
        if (root == null || !root.identity.equals(menu.identity) || root.revision != menu.revision) return "stale";
        if (!player.m_9236_().m_7966_(player, menu.root) || !player.m_36326_()) return "denied";
        if (root.step == message.step) return "";
        return StreetlightStructure.rotate(player.m_284548_(), root, message.step, player) ? "" : "blocked";
    }
    private static void rotate(Rotate m, Supplier<NetworkEvent.Context> supplier) {
        // A Result is sent for every outcome, errors included, echoing the menu id.
        var c = supplier.get(); c.enqueueWork(() -> { var player=c.getSender(); if(player==null) return;
            String error=apply(player,m); send(player,new Result(m.menu,error)); if(error.isEmpty()) player.m_6915_(); });
        c.setPacketHandled(true);
    }

    /**
     * Layout: reset flag, entry count, then position, style, step and id per entry, then removal
     * count and positions; each list must stay at 256 items or fewer or decode throws.
     */
    private static void encode(Catalog m, FriendlyByteBuf b) {
        b.writeBoolean(m.reset); b.m_130130_(m.entries.size());
        for (var e : m.entries) { b.m_130064_(e.pos()); b.m_130130_(e.style()); b.m_130130_(e.step()); b.m_130077_(e.id()); }
        b.m_130130_(m.removed.size());
        for (BlockPos p : m.removed) b.m_130064_(p);
    }
    private static Catalog decode(FriendlyByteBuf b) {
        boolean reset = b.readBoolean(); int n = b.m_130242_();
        // A count outside 0 to 256 throws, which rejects the whole page.
        if (n < 0 || n > 256) throw new IllegalArgumentException("Invalid streetlight page");
        List<StreetlightCatalog.Entry> entries = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Every field is read before validation, so the buffer stays aligned even when an
            // out-of-range entry is dropped.
            BlockPos p = b.m_130135_(); int style = b.m_130242_(), step = b.m_130242_(); UUID id = b.m_130259_();
            if (style >= 0 && style < Streetlights.IDS.length && step >= 0 && step < 720)
                entries.add(new StreetlightCatalog.Entry(p, style, step, id));
        }
        int removals = b.m_130242_();
        if (removals < 0 || removals > 256) throw new IllegalArgumentException("Invalid removal page");
        List<BlockPos> removed = new ArrayList<>();
        for (int i = 0; i < removals; i++) removed.add(b.m_130135_());
        return new Catalog(reset, entries, removed);
    }
}
