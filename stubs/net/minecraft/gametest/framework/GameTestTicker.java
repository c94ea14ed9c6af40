// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestTicker): ticks the running game tests and starts queued batches.
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

public class GameTestTicker {
    private final List<GameTestInfo> running = new ArrayList<>();
    private final Deque<List<GameTestInfo>> batches = new ArrayDeque<>();
    private Consumer<GameTestInfo> placer = info -> {};

    public GameTestTicker() {}

    public void add(GameTestInfo info) { running.add(info); }

    /** Batches that start one after another; the placer puts each test's structure on its area. */
    void queue(Consumer<GameTestInfo> placer, Collection<List<GameTestInfo>> queued) {
        this.placer = placer;
        batches.addAll(queued);
    }

    /** tick: starts the next batch when none is running, then ticks each running test */
    public void m_127790_() {
        if (running.isEmpty() && !batches.isEmpty()) for (GameTestInfo info : batches.poll()) {
            placer.accept(info);
            running.add(info);
        }
        for (GameTestInfo info : List.copyOf(running)) info.tickTest();
        running.removeIf(GameTestInfo::done);
    }
}
