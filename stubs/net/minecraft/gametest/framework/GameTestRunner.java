// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestRunner): starts game tests laid out in rows.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;

public class GameTestRunner {
    private static final int SPACING = 8;

    /** runTests(functions, origin, rotation, level, ticker, rowLength): each test gets its own area and starts at once. */
    public static Collection<GameTestInfo> m_127752_(Collection<TestFunction> functions, BlockPos origin, Rotation rotation,
                                                      ServerLevel level, GameTestTicker ticker, int rowLength) {
        List<GameTestInfo> infos = new ArrayList<>();
        int index = 0;
        for (TestFunction function : functions) {
            BlockPos at = origin.m_7918_(index % rowLength * SPACING, 0, index / rowLength * SPACING);
            index++;
            GameTestInfo info = new GameTestInfo(function, at, level);
            infos.add(info);
            ticker.add(info);
            info.start();
        }
        return infos;
    }
}
