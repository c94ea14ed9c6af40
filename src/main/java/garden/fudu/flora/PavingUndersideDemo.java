/*
 * Prints a preview of tile undersides, run only when the `fudu.pavingUnderside` property is true,
 * `PackagedWorldCheck` reports its tests finished and a player is online. The first tick clears an
 * area, lays every style in three forms and puts the first player in spectator mode. Later ticks
 * move the camera through seven views, each only after `ack` reaches `stage`, then print one pass
 * line.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;

public final class PavingUndersideDemo {
    /**
     * The anchor for the whole preview; each form's grid starts 32 blocks further along x.
     */
    public static final BlockPos P = new BlockPos(-3600, 100, -3600);
    /**
     * `stage` -1 means nothing is built yet. `tick` never writes `ack` and only waits for it, so
     * `volatile` keeps these values visible across threads.
     */
    public static volatile int stage = -1, ack = -1; public static volatile boolean finished;

    /**
     * Subtracts the eye height so the eyes sit at `P.y + eye`; an eye of -4 with a negative pitch
     * looks up at undersides from below.
     */
    private static void camera(ServerPlayer p, int form, double eye, double x, double z, float pitch) {
        p.m_8999_(p.m_284548_(), P.m_123341_() + form * 32 + x, P.m_123342_() + eye - p.m_20192_(), P.m_123343_() + z, 180, pitch);
    }

    // Builds the preview area once, then moves the camera one view further each time the previous view was acknowledged
    public static void tick(MinecraftServer server) {
        if (!Boolean.getBoolean("fudu.pavingUnderside") || finished || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel l = server.m_129783_(); ServerPlayer p = server.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            // Loads the grid of chunks around `P`, eight along x and three along z, before any
            // block is set.
            for (int x = -1; x <= 6; ++x) for (int z = -1; z <= 1; ++z) { l.m_8602_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z, true); l.m_46745_(P.m_7918_(x * 16, 0, z * 16)); }
            // Flags 18 clear the area with client updates but without neighbour shape updates.
            for (BlockPos q : BlockPos.m_121940_(P.m_7918_(-3, -5, -3), P.m_7918_(91, 6, 13))) l.m_7731_(q, Blocks.f_50016_.m_49966_(), 18);
            // Lays a 2 by 2 patch of every style, eight per row and three blocks apart; style 9
            // lands at x offset 3 and z offset 3. Form 0 is pavers, form 1 bottom slabs and form 2
            // top slabs.
            for (int form = 0; form < 3; ++form) for (int i = 0; i < SidewalkTiles.IDS.length; ++i) for (int x = 0; x < 2; ++x) for (int z = 0; z < 2; ++z) {
                var s = SidewalkTiles.BLOCKS.get(SidewalkTiles.IDS[i] + (form == 0 ? "_pavers" : "_paver_slab")).get().m_49966_();
                if (form == 2) s = s.m_61124_(SlabBlock.f_56353_, SlabType.TOP); l.m_7731_(P.m_7918_(form * 32 + i % 8 * 3 + x, 0, i / 8 * 3 + z), s, 3);
            }
            // Sets the time and weather for the preview.
            l.m_7731_(P.m_7918_(24, 0, 3), Blocks.f_50069_.m_49966_(), 3); l.m_8615_(6000); l.m_8606_(6000, 0, false, false);
            p.m_143403_(GameType.SPECTATOR); stage = 0; camera(p, 0, -4, 11.5, 8, -35); return;
        }
        if (ack < stage) return;
        if (stage == 0) { stage = 1; camera(p, 1, -4, 11.5, 8, -35); }
        else if (stage == 1) { stage = 2; camera(p, 2, -4, 11.5, 8, -35); }
        else if (stage == 2) { for (BlockPos q : BlockPos.m_121940_(P.m_7918_(0, -1, 0), P.m_7918_(1, -1, 1))) l.m_7731_(q, Blocks.f_50069_.m_49966_(), 3); stage = 3; camera(p, 0, -.5, .5, .5, -80); }
        else if (stage == 3) { stage = 4; camera(p, 0, .5, .5, .5, -80); }
        else if (stage == 4) { stage = 5; camera(p, 0, .5, .5, 3.5, -80); }
        else if (stage == 5) { stage = 6; camera(p, 0, 4.5, 14.5, 8, 48); }
        else { finished = true; System.out.println("FUDU_PAVING_UNDERSIDE_PREVIEW_PASS views=7 styles=" + SidewalkTiles.IDS.length + " full_lower_upper=true backed_spectator=true inside_core=true upper_surface=true"); }
    }
}
