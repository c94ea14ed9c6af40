// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.MultipleTestTracker): counts finished and failed tests of a run.
package net.minecraft.gametest.framework;

import java.util.Collection;
import java.util.List;

/**
 * Unlike the game's tracker, it keeps a fixed copy of the tests and takes no listeners.
 */
public class MultipleTestTracker {
    private final List<GameTestInfo> tests;

    public MultipleTestTracker(Collection<GameTestInfo> tests) { this.tests = List.copyOf(tests); }

    /** getFailedRequiredCount */
    public int m_127803_() { return m_177682_().size(); }
    /** getFailedOptionalCount */
    public int m_127816_() { return (int) tests.stream().filter(t -> t.failed() && !t.function().required()).count(); }
    /** getTotalCount */
    public int m_127820_() { return tests.size(); }
    /** isDone */
    public boolean m_127821_() { return tests.stream().allMatch(GameTestInfo::done); }
    /** getFailedRequired */
    public Collection<GameTestInfo> m_177682_() { return tests.stream().filter(t -> t.failed() && t.function().required()).toList(); }
}
