// Stand-in for Minecraft 1.20.1 (net.minecraft.server.MinecraftServer): the server: its levels, rules, commands, players and tick loop.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeBiomeModifiers;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(long seed) {
        RegistryDataLoader.load();
        ForgeBiomeModifiers.apply();
        // Only the overworld is created; a Minecraft server also creates the nether and the end.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed));
    }

    /** One server tick: queued tasks, then every level, between the start and end tick events. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        // Queued tasks run here, inside the tick after the start event, and execute always queues.
        // Minecraft runs tasks between ticks and runs a task at once when execute is called on the
        // server thread.
        runTasks();
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Runs the task on the server thread at the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    /** getGameRules */
    public GameRules getGameRules() { return gameRules; }
    /** getCommands */
    public Commands m_129892_() { return commands; }
    /** createCommandSourceStack */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, m_129783_(), null, 4, false); }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getTickCount */
    public int getTickCount() { return tickCount; }
    /** halt */
    public void m_7570_(boolean wait) { running = false; }
    /** isRunning */
    public boolean isRunning() { return running; }
    public Collection<ServerLevel> levels() { return levels.values(); }
}
