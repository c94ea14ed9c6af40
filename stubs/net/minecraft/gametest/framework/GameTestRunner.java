// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestRunner): runs game tests batch after batch, laid out in rows.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;

public class GameTestRunner {
    /**
     * runTests(functions, origin, rotation, level, ticker, rowLength): the tests are grouped by batch; a batch starts
     * when the one before has finished. Each test's structure is placed on its own area, rowLength areas to a row,
     * 5 blocks apart along a row and 6 between rows, and the areas of later batches follow on.
     */
    public static Collection<GameTestInfo> m_127752_(Collection<TestFunction> functions, BlockPos origin, Rotation rotation,
                                                      ServerLevel level, GameTestTicker ticker, int rowLength) {
        Map<String, List<GameTestInfo>> batches = new LinkedHashMap<>();
        List<GameTestInfo> infos = new ArrayList<>();
        for (TestFunction function : functions) {
            GameTestInfo info = new GameTestInfo(function, level);
            batches.computeIfAbsent(function.m_128081_(), k -> new ArrayList<>()).add(info);
            infos.add(info);
        }
        ticker.queue(new Layout(origin, rowLength)::place, batches.values());
        return infos;
    }

    private static final class Layout {
        private final int startX, rowLength;
        private BlockPos next;
        private int inRow, rowDepth;

        Layout(BlockPos origin, int rowLength) {
            this.startX = origin.m_123341_();
            this.next = origin;
            this.rowLength = rowLength;
        }

        void place(GameTestInfo info) {
            Vec3i size = info.place(next);
            rowDepth = Math.max(rowDepth, size.m_123343_());
            next = next.m_7918_(size.m_123341_() + 5, 0, 0);
            if (++inRow == rowLength) {
                next = new BlockPos(startX, next.m_123342_(), next.m_123343_() + rowDepth + 6);
                inRow = 0;
                rowDepth = 0;
            }
        }
    }
}
