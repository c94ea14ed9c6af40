/*
 * Drives a scripted preview of the five flower streetlights (styles 30 to 34) on the server and
 * hands each view to the client in turn. The first qualifying tick clears and rebuilds a site
 * around P, places the lamps, sets up the first player and moves them to the first camera spot.
 * Every later tick waits until the client-side scene has written ack equal to stage, then advances
 * stage by one and applies that stage's time, hand item or dropped items. Stages 0 to 13 are each
 * captured once, and stage 14 sets finished, which stops both sides.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public final class FlowerReleaseDemo {
    public static final BlockPos P = new BlockPos(-21000, 200, 9000);
    /**
     * Written here on the server tick and read by the client render tick (ack the other way
     * round), hence volatile; -1 means the site has not been built yet.
     */
    public static volatile int stage = -1, ack = -1;
    public static volatile boolean finished;

    public static void tick(MinecraftServer server) {
        // Runs only when the fudu.flowerPreview system property is true, the packaged world checks
        // are done and at least one player is online, since the first player is the camera.
        if (!Boolean.getBoolean("fudu.flowerPreview") || finished || !PackagedWorldCheck.testsFinished()
                || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_(); ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            // Chunk coordinates come from shifting P's block coordinates right by 4; the loops
            // visit a 5 by 4 grid of chunks, offsets -1..3 in x and -1..2 in z, before any block
            // is touched.
            for (int x=-1; x<=3; x++) for (int z=-1; z<=2; z++) { level.m_8602_((P.m_123341_()>>4)+x, (P.m_123343_()>>4)+z, true); level.m_46745_(P.m_7918_(x*16,0,z*16)); }
            // Lamps left from an earlier run are removed as whole structures first, so the fill
            // below does not cut through a multi-block lamp.
            for (int i=0; i<5; i++) if (level.m_7702_(P.m_7918_(i*8,0,0)) instanceof StreetlightEntity e) StreetlightStructure.remove(level, e, false);
            // Blocks two layers below P's height get the first block state, the rest of the box up
            // to 13 above gets the second, giving the lamps at P's height a flat base.
            for (BlockPos p : BlockPos.m_121940_(P.m_7918_(-5,-2,-6), P.m_7918_(38,13,22)))
                    level.m_7731_(p, p.m_123342_() < P.m_123342_() ? Blocks.f_50470_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
            level.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(false, server);
            level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, server);
            level.m_45976_(Mob.class, new AABB(P).m_82400_(80)).forEach(Entity::m_146870_);
            level.m_45976_(ItemEntity.class, new AABB(P).m_82400_(80)).forEach(Entity::m_146870_);
            // Starts the sequence at time 6000; stages 1 to 6 switch to 18000 and stage 7 returns
            // to 6000, which is the day/night pair the pass line reports.
            level.m_8615_(6_000L); level.m_8606_(6_000, 0, false, false);
            player.m_143403_(GameType.CREATIVE); player.m_150110_().f_35935_ = true; player.m_6885_();
            for (int i=0; i<5; i++) {
                // Lamps stand 8 blocks apart along x: lamp i (style 30+i) at P+(8i,0,0), so the
                // last one is at x offset 32.
                BlockPos at = P.m_7918_(i*8,0,0);
                if (!StreetlightStructure.place(level, at, 30+i, 0, null, new ItemStack(Streetlights.block(30+i)), Direction.UP))
                    throw new IllegalStateException("Flower preview placement failed");
                player.m_150109_().m_6836_(i, new ItemStack(Streetlights.block(30+i)));
            }
            stage = 0; camera(server); return;
        }
        // Advance only after the client has captured the current stage
        if (ack < stage) return; stage++;
        if (stage == 1) level.m_8615_(18_000);
        if (stage == 7) level.m_8615_(6_000);
        if (stage == 10) player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Streetlights.block(30)));
        if (stage == 11) { player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Streetlights.block(33))); }
        if (stage == 12) { player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_); player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Streetlights.block(34))); }
        if (stage == 13) {
            // Clears earlier drops in the same box the client counts, so the client sees exactly
            // the five spawned here.
            level.m_45976_(ItemEntity.class, new AABB(P.m_7918_(15,0,10)).m_82400_(5)).forEach(Entity::m_146870_);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // Drops sit at x offsets 12, 13.4, 14.8, 16.2 and 17.6 with z offset 10, all inside
            // the 5-block box around P+(15,0,10).
            for (int i=0;i<5;i++) { ItemEntity e=new ItemEntity(level, P.m_123341_()+12+i*1.4, P.m_123342_()+.4, P.m_123343_()+10, new ItemStack(Streetlights.block(30+i))); e.m_20242_(true); e.m_20334_(0,0,0); e.m_149678_(); e.m_32010_(32000); level.m_7967_(e); }
        }
        // Stage 14 has no view, so reaching it means the client acknowledged all fourteen
        // captures, 0 to 13.
        if (stage >= 14) { finished=true; System.out.println("FUDU_FLOWER_PREVIEW_PASS views=14 individual_heads=5 day_night=true item_views=true"); return; }
        camera(server);
    }

    /**
     * Picks the player's spot from the current stage; stages 2 to 6 face one lamp each, e.g. stage
     * 4 gives x = P+16.5, in front of the third lamp at offset 16.
     */
    private static void camera(MinecraftServer server) {
        ServerPlayer player = server.m_6846_().m_11314_().get(0); ServerLevel level = server.m_129783_();
        if (stage >= 2 && stage <= 6)
            player.m_8999_(level, P.m_123341_()+(stage-2)*8+.5, P.m_123342_()+8.2, P.m_123343_()+5.4, 180, -7);
        else if (stage == 13) player.m_8999_(level, P.m_123341_()+15, P.m_123342_()+1, P.m_123343_()+15, 180, 15);
        else if (stage == 7) player.m_8999_(level, P.m_123341_()+37, P.m_123342_()+11, P.m_123343_()+15, 126, 6);
        else player.m_8999_(level, P.m_123341_()+16, P.m_123342_()+7.8, P.m_123343_()+24, 180, -2);
    }
}
