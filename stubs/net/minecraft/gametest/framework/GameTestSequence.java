// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestSequence): steps of a game test run one after another on later ticks.
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;

public class GameTestSequence {
    private record Step(Runnable action, boolean retry, int idle) {}

    private final GameTestInfo info;
    private final Deque<Step> steps = new ArrayDeque<>();
    private long idleUntil = -1;

    GameTestSequence(GameTestInfo info) { this.info = info; }

    /** thenWaitUntil: the check is retried each tick until it passes (or the test times out) */
    public GameTestSequence m_177552_(Runnable check) { steps.add(new Step(check, true, 0)); return this; }
    /** thenExecute */
    public GameTestSequence m_177562_(Runnable action) { steps.add(new Step(action, false, 0)); return this; }
    /** thenIdle */
    public GameTestSequence m_177544_(int ticks) { steps.add(new Step(null, false, ticks)); return this; }
    /** thenSucceed */
    public void m_177543_() { steps.add(new Step(info::succeed, false, 0)); }

    void tick(long tick) {
        while (!steps.isEmpty() && !info.done()) {
            Step step = steps.peek();
            if (step.action == null) {
                if (idleUntil < 0) idleUntil = tick + step.idle;
                if (tick < idleUntil) return;
                idleUntil = -1;
                steps.poll();
                continue;
            }
            if (step.retry) {
                try {
                    step.action.run();
                } catch (GameTestAssertException e) {
                    return;
                }
            } else {
                step.action.run();
            }
            steps.poll();
            // a successful wait ends this tick's work, as in the game
            if (step.retry) return;
        }
    }
}
