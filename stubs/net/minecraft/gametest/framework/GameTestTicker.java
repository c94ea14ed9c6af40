// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestTicker): ticks the running game tests.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestTicker {
    private final List<GameTestInfo> running = new ArrayList<>();

    public GameTestTicker() {}

    public void add(GameTestInfo info) { running.add(info); }
    /** tick */
    public void m_127790_() {
        for (GameTestInfo info : List.copyOf(running)) info.tickTest();
        running.removeIf(GameTestInfo::done);
    }
}
