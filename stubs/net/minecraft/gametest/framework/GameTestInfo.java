// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestInfo): one running game test: its area, tick count, scheduled work and outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    private final TestFunction function;
    private final ServerLevel level;
    private final BlockPos origin;
    private final Map<Long, List<Runnable>> scheduled = new TreeMap<>();
    final List<GameTestSequence> sequences = new ArrayList<>();
    final List<Runnable> everyTick = new ArrayList<>();
    private long tick;
    private boolean started, done;
    private Throwable error;

    public GameTestInfo(TestFunction function, BlockPos origin, ServerLevel level) {
        this.function = function;
        this.origin = origin;
        this.level = level;
    }

    /** getTestName */
    public String m_127633_() { return function.m_128075_(); }
    /** getError */
    public Throwable m_127642_() { return error; }
    public TestFunction function() { return function; }
    public ServerLevel level() { return level; }
    public BlockPos origin() { return origin; }
    public long tick() { return tick; }
    public boolean done() { return done; }
    public boolean failed() { return error != null; }

    void schedule(long at, Runnable action) { scheduled.computeIfAbsent(at, k -> new ArrayList<>()).add(action); }

    public void start() {
        started = true;
        guard(() -> function.run(new GameTestHelper(this)));
    }

    /** One game tick of the test: scheduled work, every-tick checks and sequences, then the time limit. */
    public void tickTest() {
        if (!started || done) return;
        tick++;
        guard(() -> {
            for (Iterator<Map.Entry<Long, List<Runnable>>> it = scheduled.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, List<Runnable>> entry = it.next();
                if (entry.getKey() > tick) break;
                it.remove();
                for (Runnable action : entry.getValue()) action.run();
            }
            for (Runnable action : List.copyOf(everyTick)) action.run();
            for (GameTestSequence sequence : List.copyOf(sequences)) sequence.tick(tick);
        });
        if (!done && tick >= function.maxTicks()) fail(new GameTestAssertException("Didn't succeed or fail within " + function.maxTicks() + " ticks"));
    }

    private void guard(Runnable action) {
        if (done) return;
        try {
            action.run();
        } catch (RuntimeException | AssertionError e) {
            fail(e);
        }
    }

    public void succeed() { if (!done) done = true; }
    public void fail(Throwable cause) {
        if (done) return;
        error = cause;
        done = true;
    }
}
