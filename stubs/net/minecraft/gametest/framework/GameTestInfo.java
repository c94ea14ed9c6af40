// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestInfo): one running game test: its area, tick count, scheduled work and outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

/**
 * Unlike the game's test info, which is built with a rotation and runs through a structure block,
 * this one has no rotation and places the structure's blocks directly.
 */
public class GameTestInfo {
    private final TestFunction function;
    private final ServerLevel level;
    private BlockPos origin = BlockPos.f_121853_;
    private final Map<Long, List<Runnable>> scheduled = new TreeMap<>();
    final List<GameTestSequence> sequences = new ArrayList<>();
    private long tick = -1;
    private boolean placed, done;
    private Throwable error;

    public GameTestInfo(TestFunction function, ServerLevel level) {
        this.function = function;
        this.level = level;
    }

    /** getTestName */
    public String m_127633_() { return function.m_128075_(); }
    /** getError */
    public Throwable m_127642_() { return error; }
    public TestFunction function() { return function; }
    public ServerLevel level() { return level; }
    public BlockPos origin() { return origin; }
    public long tick() { return Math.max(tick, 0); }
    public boolean done() { return done; }
    public boolean failed() { return error != null; }

    void schedule(long at, Runnable action) { scheduled.computeIfAbsent(at, k -> new ArrayList<>()).add(action); }

    /** Places the test's structure with its corner at the given position and returns its size; a missing structure fails the test. */
    public Vec3i place(BlockPos corner) {
        origin = corner;
        placed = true;
        try {
            CompoundTag structure = StructureUtils.readStructure(function.m_128078_());
            StructureUtils.place(structure, corner, level);
            return StructureUtils.size(structure);
        } catch (RuntimeException e) {
            fail(e);
            return new Vec3i(1, 1, 1);
        }
    }

    /** One game tick of the test: the function on its first tick, then scheduled work, then its sequences, then the time limit. */
    public void tickTest() {
        if (!placed || done) return;
        tick++;
        if (tick == 0) guard(() -> function.run(new GameTestHelper(this)));
        for (Iterator<Map.Entry<Long, List<Runnable>>> it = scheduled.entrySet().iterator(); it.hasNext() && !done; ) {
            Map.Entry<Long, List<Runnable>> entry = it.next();
            if (entry.getKey() > tick) break;
            it.remove();
            for (Runnable action : entry.getValue()) guard(action);
            it = scheduled.entrySet().iterator();
        }
        if (tick > function.maxTicks()) {
            for (GameTestSequence sequence : List.copyOf(sequences)) guard(() -> sequence.tick(tick, true));
            fail(new GameTestAssertException(sequences.isEmpty() ? "Didn't succeed or fail within " + function.maxTicks() + " ticks" : "No sequences finished"));
        } else {
            for (GameTestSequence sequence : List.copyOf(sequences)) guard(() -> sequence.tick(tick, false));
        }
    }

    private void guard(Runnable action) {
        if (done) return;
        try {
            action.run();
        } catch (RuntimeException | AssertionError | LinkageError e) {
            fail(e);
        }
    }

    public void succeed() { if (error == null) done = true; }
    public void fail(Throwable cause) {
        if (done) return;
        error = cause;
        done = true;
    }
}
