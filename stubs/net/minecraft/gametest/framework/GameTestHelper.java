// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestHelper): what a game test uses: its level, positions relative to its area, checks and scheduling.
package net.minecraft.gametest.framework;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public class GameTestHelper {
    private final GameTestInfo info;

    public GameTestHelper(GameTestInfo info) { this.info = info; }

    /** getLevel */
    public ServerLevel m_177100_() { return info.level(); }
    /** absolutePos: a position relative to the test's area */
    public BlockPos m_177449_(BlockPos relative) { return info.origin().m_121955_(relative); }
    /** assertTrue */
    public void m_246336_(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }
    /** succeed */
    public void m_177412_() { info.succeed(); }
    /** startSequence */
    public GameTestSequence m_177425_() {
        GameTestSequence sequence = new GameTestSequence(info);
        info.sequences.add(sequence);
        return sequence;
    }
    /** runAfterDelay */
    public void m_177306_(long delay, Runnable action) { info.schedule(info.tick() + delay, action); }
    /** runAtTickTime */
    public void m_177127_(long tick, Runnable action) { info.schedule(tick, action); }
    /** onEachTick: the action runs on every tick from now until the time limit */
    public void m_177423_(Runnable action) { for (long t = info.tick(); t <= info.function().maxTicks(); t++) info.schedule(t, action); }
    /** makeMockPlayer: a player in the test's level, not added to it, that counts as creative but has a survival player's abilities */
    public Player m_177368_() {
        return new Player(info.level(), BlockPos.f_121853_, 0, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override public boolean m_7500_() { return true; }
            @Override public boolean m_5833_() { return false; }
        };
    }
}
