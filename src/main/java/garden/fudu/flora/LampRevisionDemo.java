/*
 * Runs a staged server-side preview of the lamp revision, moving forward one step each time the
 * client capture code confirms the last one. On the first tick that qualifies, it prepares chunks,
 * time and the ground around P. It then builds three streetlights and a row of landscape lights
 * and puts the first online player into spectator mode. After that, a stage moves the camera or
 * changes the world only once ack has caught up with stage. LampRevisionScene sets ack after each
 * screenshot, and check verifies lamp states at stages 5 and 6. The volatile fields are shared
 * with that client render thread.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.registries.RegistryObject;

public final class LampRevisionDemo {
    /**
     * Every placement and camera position in the scene is an offset from this point. P >> 4 gives
     * chunk coordinate -192 on both axes.
     */
    public static final BlockPos P = new BlockPos(-3072, 100, -3072);
    /**
     * stage is the step the server has set up, and ack is the last step the client has captured. A
     * value of -1 means not started.
     */
    public static volatile int stage = -1, ack = -1;
    /**
     * Once true, both this tick method and the client handler stop doing anything.
     */
    public static volatile boolean finished;
    /**
     * Filled once during setup, in LIGHTS iteration order. check and stage 6 read it, and
     * spots.get(0) is the lamp that stage 6 switches.
     */
    private static final List<BlockPos> spots = new ArrayList<>();

    public static void tick(MinecraftServer server) {
        // Does nothing unless the system property is set, the preview is unfinished,
        // PackagedWorldCheck reports its tests done and at least one player is online.
        if (!Boolean.getBoolean("fudu.lampRevisionPreview") || finished || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            // Covers an 8 by 6 grid of chunk coordinates around P's chunk: x from -194 to -187 and
            // z from -194 to -189. The area built below lies inside these chunks.
            for (int x = -2; x <= 5; x++) for (int z = -2; z <= 3; z++) {
                level.m_8602_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z, true);
                level.m_6325_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z);
            }
            // 6000 lies outside the 13000 to 23000 window that the boundary game test treats as
            // night, so the scene starts in daytime.
            level.m_8615_(6000L);
            level.m_8606_(6000, 0, false, false);
            // Sets the GameRules.f_46143_ value to 0, the same thing the cycle game test does
            // before it watches lamps switch.
            level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0, server);
            // Rebuilds a 57 × 16 × 37 box. The layer one block below P gets one block state, and
            // every other position gets the other.
            for (BlockPos p : BlockPos.m_121940_(P.m_7918_(-8, -1, -7), P.m_7918_(48, 14, 29))) {
                level.m_7731_(p, p.m_123342_() == P.m_123342_() - 1 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
            }
            // Places three streetlights with styles 8, 9 and 10 at x offsets 0, 18 and 36. Any
            // failed placement aborts the preview.
            for (int i = 0; i < 3; i++) if (!StreetlightStructure.place(level, P.m_7918_(i * 18, 0, 0), 8+i, 0, null, new ItemStack(Streetlights.block(8+i)), Direction.UP)) {
                throw new IllegalStateException("Seam fixture placement failed");
            }
            int i = 0;
            // Landscape lights go in a row 20 blocks along z from P, spaced 6 apart, so eight
            // entries span x offsets 0 to 42.
            for (RegistryObject<Block> entry : LandscapeLights.LIGHTS.values()) {
                BlockPos p = P.m_7918_(i++ * 6, 0, 20);
                spots.add(p);
                level.m_7731_(p, entry.get().m_49966_(), 3);
            }
            player.m_143403_(GameType.SPECTATOR);
            player.m_8999_(level, P.m_123341_() + 18, P.m_123342_() + 12, P.m_123343_() + 25, 180F, 10F);
            // Returning right after setting stage 0 leaves the first capture to the client.
            // Nothing advances until ack reaches 0.
            stage = 0;
            System.out.println("FUDU_LAMP_REVISION_PLACED old_styles=3 landscape_lights=8");
            return;
        }
        // This is the handshake gate: the server waits here until the client has captured and
        // acknowledged the current stage.
        if (ack < stage) return;
        stage++;
        // Stages 1 to 3 frame each streetlight in turn. For example, stage 2 gives x offset (2 -
        // 1) * 18 = 18, which is the second fixture.
        if (stage <= 3) player.m_8999_(level, P.m_123341_() + (stage - 1) * 18 + .5D, P.m_123342_() + 8.5D, P.m_123343_() + 6D, 180F, 0F);
        else if (stage == 4) {
            StreetlightEntity root = (StreetlightEntity) level.m_7702_(P);
            // Turns the first streetlight by 247 through the fake player, so the next view shows
            // it at another angle.
            if (!StreetlightStructure.rotate(level, root, 247, WaterRootGameTests.player(level))) throw new IllegalStateException("Seam fixture rotation failed");
            // The camera sits 6 blocks from the fixture centre at 123.5 degrees. Relative to P
            // that gives x ≈ 0.5 - 0.834 * 6 ≈ -4.5 and z ≈ 0.5 - 0.552 * 6 ≈ -2.8, with yaw 303.5
            // = 180 + 123.5.
            double angle = Math.toRadians(123.5D);
            player.m_8999_(level, P.m_123341_() + .5D - Math.sin(angle) * 6D, P.m_123342_() + 8.5D, P.m_123343_() + .5D + Math.cos(angle) * 6D, 303.5F, 0F);
        } else if (stage == 5) {
            // 18000 is inside the night window, so check at this stage expects every landscape
            // light to be lit.
            level.m_8615_(18000L);
            player.m_8999_(level, P.m_123341_() + 20, P.m_123342_() + 9, P.m_123343_() + 39, 180F, 24F);
        } else if (stage == 6) {
            // Returns to daytime, then uses the debug stick on the first landscape light so that
            // it alone stays on. check then expects exactly one lit.
            level.m_8615_(6000L);
            FakePlayer fake = WaterRootGameTests.player(level);
            ItemStack stack = new ItemStack(LandscapeLights.DEBUG_STICK.get());
            fake.m_21008_(InteractionHand.MAIN_HAND, stack);
            BlockPos p = spots.get(0);
            // If m_19077_ on the result is false, the stick did not act on the lamp, and the
            // preview aborts.
            if (!stack.m_41661_(new UseOnContext(fake, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false))).m_19077_()) {
                throw new IllegalStateException("Native preview controller failed");
            }
        } else {
            // Stage 7 ends the run. Setting finished also stops the client capture handler.
            finished = true;
            System.out.println("FUDU_LAMP_REVISION_PREVIEW_PASS views=7 seam_angles=0,123.5 auto_night=8 auto_day_off=7 all_day=1");
        }
    }

    /**
     * LampRevisionScene posts this to the server thread before raising ack for stages 5 and 6. For
     * every other stage it returns without checking.
     */
    public static void check(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        if (stage != 5 && stage != 6) return;
        int count = 0;
        for (BlockPos p : spots) if (level.m_8055_(p).m_61143_(BlockStateProperties.f_61443_)) count++;
        // At stage 5 all eight lights must be lit, and at stage 6 only the switched one. Any other
        // count aborts with the stage and the count.
        if (count != (stage == 5 ? 8 : 1)) throw new IllegalStateException("Wrong native daylight fixture state " + stage + " / " + count);
        System.out.println("FUDU_LAMP_REVISION_WORLD_STATE stage=" + stage + " lit=" + count);
    }
}
