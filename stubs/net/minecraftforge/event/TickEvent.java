// Stand-in for Forge 47 (net.minecraftforge.event.TickEvent): start and end of each server, level, client and render tick.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public enum Type { LEVEL, PLAYER, CLIENT, SERVER, RENDER }
    public enum Phase { START, END }

    /**
     * Forge's tick events also hold a logical side, but this stub keeps only type and phase.
     */
    public final Type type;
    public final Phase phase;

    public TickEvent(Type type, Phase phase) { this.type = type; this.phase = phase; }

    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;
        public ServerTickEvent(Phase phase, MinecraftServer server) { super(Type.SERVER, phase); this.server = server; }
        public MinecraftServer getServer() { return server; }
    }

    public static class LevelTickEvent extends TickEvent {
        public final Level level;
        public LevelTickEvent(Phase phase, Level level) { super(Type.LEVEL, phase); this.level = level; }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(Type.CLIENT, phase); }
    }

    public static class RenderTickEvent extends TickEvent {
        public final float renderTickTime;
        public RenderTickEvent(Phase phase, float renderTickTime) { super(Type.RENDER, phase); this.renderTickTime = renderTickTime; }
    }
}
