// Stand-in for Forge 47 (net.minecraftforge.network.NetworkEvent): what a packet handler is given.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Executor receiver;
        private boolean handled;

        /** A packet arriving on the receiving side, whose work runs on that side's main thread. */
        public Context(NetworkDirection direction, ServerPlayer sender, Executor receiver) {
            this.direction = direction;
            this.sender = sender;
            this.receiver = receiver;
        }

        public NetworkDirection getDirection() { return direction; }
        /** The player who sent a packet to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }
        /** Runs the work on the receiving side's main thread (the server's next tick; at once on the client). */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            receiver.execute(() -> { work.run(); done.complete(null); });
            return done;
        }
        public void setPacketHandled(boolean handled) { this.handled = handled; }
    }
}
