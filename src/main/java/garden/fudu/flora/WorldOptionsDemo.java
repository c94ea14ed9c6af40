/*
 * Server-side scene builder that runs once fudu.optionsPreview is true,
 * PackagedWorldCheck.testsFinished returns true and at least one player is online. On the first
 * such tick it clears an area around P, builds four trees with a wall and two landscape lights
 * each, and moves the first player to an overview. After that, it advances stage only when ack has
 * reached it, moving the player for stages 1 and 2. When ack reaches stage 3 it sets finished,
 * which stops all further work.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;

/** Builds a preview scene of trees and landscape lights and steps the first player through its camera views. */
public final class WorldOptionsDemo {
    /**
     * Every position in the scene is an offset from this anchor; its chunk coordinates are -2048
     * >> 4 = -128 on both axes.
     */
    public static final BlockPos P = new BlockPos(-2048, 100, -2048);
    /**
     * volatile makes writes to these fields visible across threads; -1 means the scene has not
     * been built yet.
     */
    public static volatile int stage = -1;
    public static volatile int ack = -1;
    public static volatile boolean finished;

    public static void tick(MinecraftServer server) {
        if (!Boolean.getBoolean("fudu.optionsPreview") || finished) return;
        if (!PackagedWorldCheck.testsFinished()) return;
        if (server.m_6846_().m_11314_().isEmpty()) return;
        final ServerLevel level = server.m_129783_();
        final ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            // Passes a 7 by 5 block of chunks centred on P's chunk to m_8602_ and m_6325_.
            for (int chunkX = -3; chunkX <= 3; chunkX++) for (int chunkZ = -2; chunkZ <= 2; chunkZ++) {
                level.m_8602_((P.m_123341_() >> 4) + chunkX, (P.m_123343_() >> 4) + chunkZ, true);
                level.m_6325_((P.m_123341_() >> 4) + chunkX, (P.m_123343_() >> 4) + chunkZ);
            }
            level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0, server);
            level.m_8615_(18_000L);
            level.m_8606_(6_000, 0, false, false);
            // Covers 55 by 27 columns, 15 blocks high. The y = -1 layer gets f_50069_ and every
            // layer above it gets f_50016_.
            for (int x = -27; x <= 27; x++) for (int z = -10; z <= 16; z++) for (int y = -1; y <= 13; y++) {
                level.m_7731_(P.m_7918_(x, y, z), (y < 0 ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_(), 18);
            }
            for (int tree = 0; tree < 4; tree++) {
                // The four trees stand at x offsets -18, -6, 6 and 18, each with its trunk at z
                // -4.
                final int x = -18 + tree * 12;
                for (int y = 0; y < 9; y++) level.m_7731_(P.m_7918_(x, y, -4), Blocks.f_50001_.m_49966_(), 18);
                for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int y = 5; y <= 10; y++) {
                    // Leaves fill a disk where dx² + dz² < 12: (3, 1) gives 10 and is placed,
                    // while (3, 2) gives 13 and is skipped. The centre column gets leaves only at
                    // y 9 and 10, above the trunk.
                    if (dx * dx + dz * dz < 12 && (dx != 0 || dz != 0 || y >= 9)) {
                        level.m_7731_(P.m_7918_(x + dx, y, -4 + dz), Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true), 18);
                    }
                }
                // A 9-wide, 8-high backdrop of f_50542_ stands behind each tree at z -9.
                for (int dx = -4; dx <= 4; dx++) for (int y = 0; y < 8; y++) level.m_7731_(P.m_7918_(x + dx, y, -9), Blocks.f_50542_.m_49966_(), 18);
                // COLORS is indexed by tree number, so it needs at least four entries. Each tree
                // gets one spotlight and one floodlight, which is the eight fixtures the log line
                // reports.
                final String color = LandscapeLights.COLORS[tree];
                level.m_7731_(P.m_7918_(x - 1, 0, 1), LandscapeLights.LIGHTS.get(color + "_landscape_spotlight").get()
                        .m_49966_().m_61124_(LandscapeLights.TILT, 2), 3);
                level.m_7731_(P.m_7918_(x + 1, 0, 1), LandscapeLights.LIGHTS.get(color + "_landscape_floodlight").get()
                        .m_49966_().m_61124_(LandscapeLights.TILT, 2), 3);
            }
            player.m_143403_(GameType.SPECTATOR);
            player.m_8999_(level, P.m_123341_(), P.m_123342_() + 13, P.m_123343_() + 27, 180f, 21f);
            stage = 0;
            System.out.println("FUDU_019_PREVIEW_PLACED fixtures=8 trees=4");
            // Returning here means the first check against ack happens on a later tick.
            return;
        }
        // Each step waits until ack has caught up with the current stage.
        if (ack < stage) return;
        if (stage == 0) {
            stage = 1;
            // Stages 1 and 2 use mirrored low views 17 blocks left and right of P.
            player.m_8999_(level, P.m_123341_() - 17, P.m_123342_() + 2.5, P.m_123343_() + 8, 180f, 9f);
        } else if (stage == 1) {
            stage = 2;
            player.m_8999_(level, P.m_123341_() + 17, P.m_123342_() + 2.5, P.m_123343_() + 8, 180f, 9f);
        } else if (stage == 2) {
            // Stage 3 keeps the current view; the next time ack catches up, the branch below sets
            // finished.
            stage = 3;
        } else {
            finished = true;
            System.out.println("FUDU_019_PREVIEW_PASS views=4");
        }
    }
}
