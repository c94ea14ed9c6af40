// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestHelper): what a game test uses: its level, positions relative to its area, checks and scheduling.
package net.minecraft.gametest.framework;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;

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
    /** onEachTick */
    public void m_177423_(Runnable action) { info.everyTick.add(action); }
    /** makeMockPlayer: a survival player standing in the test's level */
    public Player m_177368_() {
        FakePlayer player = new FakePlayer(info.level(), new GameProfile(UUID.nameUUIDFromBytes("test-mock-player".getBytes()), "test-mock-player"));
        player.m_6034_(info.origin().m_123341_() + .5, info.origin().m_123342_(), info.origin().m_123343_() + .5);
        return player;
    }
}
