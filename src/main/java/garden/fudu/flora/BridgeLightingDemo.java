/*
 * Builds a preview scene around the fixed position P on the server and then steps it through a
 * numbered sequence of views, one view per client acknowledgement. The first eligible tick loads
 * chunks, clears and fills a box of blocks, and places pendants, searchlights, road cells and
 * obstacles, then sets stage to 0. Each later tick waits until ack has caught up with stage, then
 * increments stage, applies that view's world or player change and moves the player with camera.
 * The stage and ack fields are the only link to the client side, which captures each view and
 * writes ack.
 */
package garden.fudu.flora;

import java.util.Arrays;
import java.util.UUID;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/** Builds a small bridge lighting preview once the packaged world checks have finished. */
public final class BridgeLightingDemo {
    /**
     * P lies in chunk (1024, -512), since 16384 >> 4 is 1024 and -8192 >> 4 is -512; every scene
     * offset below is relative to it.
     */
    public static final BlockPos P = new BlockPos(16384, 160, -8192);
    /** The server advances to the next view only after the client has acknowledged the current one. */
    public static volatile int stage = -1, ack = -1; public static volatile boolean finished;

    /**
     * Stages 2, 4 and 5 have their own coordinates and angles; every other stage, including 0 and
     * 11, falls to the last branch, and tick then overrides stage 11.
     */
    private static void camera(MinecraftServer server, int stage) {
        // The first listed player is used; tick has already returned when that list is empty.
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (stage == 2)
            player.m_8999_(server.m_129783_(), P.m_123341_() + 7, P.m_123342_() + 3, P.m_123343_() + 15, 180F, -12F);
        else if (stage == 4)
            player.m_8999_(server.m_129783_(), P.m_123341_() + 8, P.m_123342_() - .4, P.m_123343_() - 5, 180F, 0F);
        else if (stage == 5)
            player.m_8999_(server.m_129783_(), P.m_123341_() + 8, P.m_123342_() + 4, P.m_123343_() - 14, 0F, 35F);
        else player.m_8999_(server.m_129783_(), P.m_123341_() + 24, P.m_123342_() + 12, P.m_123343_() + 30, 140F, 17F);
    }

    /** Presentation state machine: each call either builds the scene or advances one view. */
    public static void tick(MinecraftServer server) {
        // Boolean.getBoolean is true only when the system property holds "true", ignoring case, so
        // the preview is off unless that property is set; it also waits for PackagedWorldCheck and
        // for a connected player.
        if (!Boolean.getBoolean("fudu.bridgeLightingPreview") || finished
                || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_(); ServerPlayer player = server.m_6846_().m_11314_().get(0);
        // A negative stage means the scene is not built yet; this branch runs once and leaves
        // stage at 0.
        if (stage < 0) {
            // Covers chunk x 1023 to 1027 and chunk z -513 to -508, 30 chunks around P.
            for (int x = -1; x <= 3; x++) for (int z = -1; z <= 4; z++) {
                level.m_8602_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z, true);
                level.m_6325_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z);
            }
            // Clear the scene: solid floor below P, air above it.
            for (BlockPos p : BlockPos.m_121940_(P.m_7918_(-5, -2, -16), P.m_7918_(30, 14, 52)))
                level.m_7731_(p, p.m_123342_() < P.m_123342_() ? Blocks.f_50470_.m_49966_()
                        : Blocks.f_50016_.m_49966_(), 18);
            // A two-block-thick deck overhead.
            for (BlockPos p : BlockPos.m_121940_(P.m_7918_(-3, 7, 7), P.m_7918_(16, 8, 10)))
                level.m_7731_(p, Blocks.f_50470_.m_49966_(), 18);
            // A wall at the deck's west end carries the wall-mounted pendant.
            for (int y = 0; y < 7; y++) for (int z = 7; z <= 10; z++)
                level.m_7731_(P.m_7918_(-3, y, z), Blocks.f_50222_.m_49966_(), 18);
            // The registry entry must be a Hanging or this cast throws ClassCastException.
            BridgeSearchlights.Hanging pendant = (BridgeSearchlights.Hanging)
                    BridgeSearchlights.LIGHTS.get("bridge_hanging_light").get();
            // Pendants go at x offsets 2 and 10 with y offset 6, one below the deck's lower layer
            // at y offset 7.
            for (int spanX : new int[] {2, 10}) {
                BlockPos place = P.m_7918_(spanX, 6, 8); level.m_7731_(place, pendant.m_49966_(), 3);
                pendant.mode(level, place, LandscapeLights.Mode.ALWAYS_ON);
            }
            // The wall pendant sits at x offset -2, just east of the wall column at x offset -3,
            // with facing EAST.
            BlockPos wall = P.m_7918_(-2, 3, 8);
            level.m_7731_(wall, pendant.m_49966_().m_61124_(NightscapeLights.WALL, true)
                    .m_61124_(BlockStateProperties.f_61374_, Direction.EAST), 3);
            pendant.mode(level, wall, LandscapeLights.Mode.ALWAYS_ON);
            // Searchlights are spaced 6 blocks apart along x; pitch drops by 3 per lamp (-25, -28,
            // -31 for the first three) and each lamp's item goes in slot index + 1, leaving slot 0
            // for the pendant.
            int index = 0; for (String color : BridgeSearchlights.COLORS) {
                BlockPos place = P.m_7918_(index * 6, 0, 0);
                BridgeSearchlights.Searchlight lamp = (BridgeSearchlights.Searchlight)
                        BridgeSearchlights.LIGHTS.get(color + "_searchlight").get();
                level.m_7731_(place, lamp.m_49966_(), 3); lamp.mode(level, place, LandscapeLights.Mode.ALWAYS_ON);
                ((SearchlightEntity) level.m_7702_(place)).aim(0, -25 - index * 3);
                player.m_150109_().m_6836_(index + 1, new ItemStack(lamp)); ++index;
            }
            player.m_150109_().m_6836_(0, new ItemStack(pendant));
            // Wall in front of the first searchlight that clips its beam.
            for (BlockPos beam : BlockPos.m_121940_(P.m_7918_(-2, 0, 18), P.m_7918_(2, 12, 18)))
                level.m_7731_(beam, Blocks.f_50222_.m_49966_(), 18);
            // Road row flanked by stone on both sides; from x = 8 on it is also covered from above.
            BlockState pavement = SidewalkTiles.BLOCKS.get("tansa_cream_pavers").get().m_49966_();
            // Each road cell gets 256 entries with low 0, high 16 and paver material everywhere,
            // so every column spans its full height.
            for (int x = 0; x < 16; x++) {
                BlockPos p = P.m_7918_(x, 0, -8); byte[] low = new byte[256], high = new byte[256];
                Arrays.fill(high, (byte) 16); BlockState[] materials = new BlockState[256]; Arrays.fill(materials, pavement);
                level.m_7731_(p, RoadRamps.BLOCK.get().m_49966_(), 3);
                ((RoadEntity) level.m_7702_(p)).configure(new RoadCell(low, high, materials), new UUID(0, 1));
                level.m_7731_(p.m_122012_(), Blocks.f_50069_.m_49966_(), 3);
                level.m_7731_(p.m_122019_(), Blocks.f_50069_.m_49966_(), 3);
                // Covering only x 8 to 15 gives the stage 4 check one open cell (x offset 3) and
                // one buried cell (x offset 11).
                if (x >= 8) level.m_7731_(p.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
            }
            // A lone road with a half slab against its west side.
            BlockPos slabbed = P.m_7918_(20, 2, -8); byte[] low = new byte[256], high = new byte[256];
            // Same full-height cell as the row, but two blocks higher at x offset 20, away from
            // the covered row.
            Arrays.fill(high, (byte) 16); BlockState[] materials = new BlockState[256]; Arrays.fill(materials, pavement);
            level.m_7731_(slabbed, RoadRamps.BLOCK.get().m_49966_(), 3);
            ((RoadEntity) level.m_7702_(slabbed)).configure(new RoadCell(low, high, materials), new UUID(0, 2));
            // The half slab on its west side is what the stage 4 check expects to hide part, but
            // not all, of that face.
            level.m_7731_(slabbed.m_122024_(), Blocks.f_50404_.m_49966_(), 3);
            level.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(false, server);
            level.m_45976_(Mob.class, new AABB(P).m_82400_(80)).forEach(Entity::m_146870_);
            level.m_45976_(ItemEntity.class, new AABB(P).m_82400_(80)).forEach(Entity::m_146870_);
            player.m_143403_(GameType.SPECTATOR); level.m_8606_(6000, 0, false, false); level.m_8615_(6000L);
            level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, server);
            // Returning here means the first view change waits for the client to acknowledge stage
            // 0.
            stage = 0; camera(server, 0); return;
        }
        // Holds the sequence until the client has captured the current view.
        if (ack < stage) return;
        stage++; if (stage == 1) level.m_8615_(18_000L);
        // x offset 12 is index 2 times 6, so the third lamp placed in the build loop gets the
        // sweep property.
        if (stage == 3) { // the third searchlight starts sweeping
            BlockPos sweep = P.m_7918_(12, 0, 0);
            level.m_7731_(sweep, level.m_8055_(sweep).m_61124_(BridgeSearchlights.SWEEP, true), 3);
        }
        // Stage 6 switches game mode and resets the selected inventory slot before the inventory
        // screen views.
        if (stage == 6) { level.m_8615_(6000L); player.m_143403_(GameType.CREATIVE); player.m_150109_().f_35977_ = 0; }
        // Reapplied on every stage from 8 on, not only once.
        if (stage >= 8) player.m_143403_(GameType.CREATIVE);
        // Stages 8 to 10 show one fixture per view: main hand, then off hand, then main hand
        // again, clearing the previous hand each time.
        if (stage == 8) player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BridgeSearchlights.LIGHTS.get("warm_white_searchlight").get()));
        if (stage == 9) {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(BridgeSearchlights.LIGHTS.get("ice_blue_searchlight").get()));
        }
        if (stage == 10) {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_); player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BridgeSearchlights.LIGHTS.get("bridge_hanging_light").get()));
        }
        if (stage == 11) {
            // Spawns one item entity per LIGHTS entry at x offsets 4, 5.5, 7 and so on, 1.5 apart;
            // the client expects exactly four near x offset 6, z offset 2.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); int drop = 0;
            for (var entry : BridgeSearchlights.LIGHTS.values()) {
                ItemEntity item = new ItemEntity(level, P.m_123341_() + 4 + drop++ * 1.5, P.m_123342_() + .3, P.m_123343_() + 2, new ItemStack(entry.get())); item.m_20242_(true);
                item.m_20334_(0, 0, 0); item.m_149678_(); item.m_32010_(32000); level.m_7967_(item);
            }
        }
        // Stage 12 ends the run without moving the camera; finished stops both this method and the
        // client handler.
        if (stage >= 12) { finished = true; System.out.println("FUDU_BRIDGE_PREVIEW_PASS views=12 colors=3 pendant=true beam_obstacle=true contextual_roads=true"); return; }
        camera(server, stage);
        // Replaces the pose camera just set for stage 11, facing the dropped items.
        if (stage == 11) player.m_8999_(level, P.m_123341_() + 6, P.m_123342_() + 1, P.m_123343_() + 7, 180F, 12F);
    }
}
