// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestSequence): steps of a game test run one after another on later ticks.
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;

public class GameTestSequence {
    private final GameTestInfo info;
    private final Deque<Runnable> steps = new ArrayDeque<>();
    private long lastTick;

    GameTestSequence(GameTestInfo info) {
        this.info = info;
        this.lastTick = info.tick();
    }

    /** thenWaitUntil: the check is retried each tick until it passes without an assertion failure */
    public GameTestSequence m_177552_(Runnable check) { steps.add(check); return this; }
    /** thenExecute: the action runs once; an assertion failure in it fails the test */
    public GameTestSequence m_177562_(Runnable action) {
        steps.add(() -> {
            try {
                action.run();
            } catch (GameTestAssertException e) {
                info.fail(e);
            }
        });
        return this;
    }
    /** thenIdle: waits the ticks after the step before */
    public GameTestSequence m_177544_(int ticks) {
        steps.add(() -> { if (info.tick() < lastTick + ticks) throw new GameTestAssertException("Waiting"); });
        return this;
    }
    /** thenSucceed */
    public void m_177543_() { steps.add(info::succeed); }

    /** Runs the steps in order until one is not yet passing; at the time limit that step's failure fails the test. */
    void tick(long tick, boolean last) {
        try {
            while (!steps.isEmpty() && !info.done()) {
                steps.peek().run();
                steps.poll();
                lastTick = tick;
            }
        } catch (GameTestAssertException e) {
            if (last) info.fail(e);
        }
    }
}
