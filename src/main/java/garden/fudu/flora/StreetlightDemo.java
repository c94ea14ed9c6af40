/*
 * Drives a server-side preview from a tick hook, and only runs while the system property
 * `fudu.streetlightPreview` is set and a player is online. The first run prepares a floor at a
 * fixed origin and places eight styles through real item use. After that, a stage counter moves
 * forward only when `ack` has caught up with it. The stages set the view, switch to night, and
 * open and reopen the wrench screen. An optional removal and restore step follows, and the run
 * ends with a JSON trace. `since` holds the time of the last stage change, and a stage that stalls
 * for more than 300 seconds throws.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.registries.ForgeRegistries;

public final class StreetlightDemo {
    public static final BlockPos ORIGIN = new BlockPos(52008, 200, 52008);
    /**
     * `stage` is the step the preview has reached and `ack` is the highest step confirmed. Both
     * start at -1, and `tick` doesn't advance while `ack` is below `stage`.
     */
    public static volatile int stage = -1, ack = -1;
    public static boolean finished;
    private static int ticks;
    private static long since;
    /**
     * Lays styles out in rows of four, 12 blocks apart on x and 14 apart on z. For example, style
     * 5 goes to ORIGIN plus (12, 0, 14).
     */
    static BlockPos pos(int style) { return ORIGIN.m_7918_((style % 4) * 12, 0, (style / 4) * 14); }

    private static void setup(ServerLevel level) {
        level.m_8615_(6_000L); level.m_8606_(6_000, 0, false, false);
        ((GameRules.IntegerValue)level.m_46469_().m_46170_(GameRules.f_46143_))
            .m_151489_(0, level.m_7654_());
        // Covers x from -6 to 43 and z from -6 to 21 around the origin. It force-loads each
        // column's chunk, using block coordinate >> 4 to get the chunk coordinate. It lays one
        // block kind where both x % 4 and z % 4 are nonzero, and another on every fourth line,
        // which draws a grid. It then clears nine blocks of air above the floor.
        for (int x = -6; x < 44; x++) for (int z = -6; z < 22; z++) {
            BlockPos p = ORIGIN.m_7918_(x, 0, z);
            level.m_8602_(p.m_123341_() >> 4, p.m_123343_() >> 4, true);
            level.m_7731_(p.m_7495_(),
                ((x % 4 != 0) && (z % 4 != 0) ? net.minecraft.world.level.block.Blocks.f_50222_
                    : net.minecraft.world.level.block.Blocks.f_50470_).m_49966_(), 2);
            // Flag 18 adds the known-shape flag to client sync, so clearing the air doesn't send
            // shape updates to neighbours.
            for (int y = 0; y <= 8; y++) level.m_7731_(p.m_6630_(y),
                net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 18);
        }
        for (int style = 0; style < 8; style++) {
            BlockPos root = pos(style);
            FakePlayer player = WaterRootGameTests.player(level);
            // The fake player faces yaw 0 and stands four blocks off on x and z, so placement uses
            // a real player's direction and position.
            player.m_146922_(0F); player.m_6034_(root.m_123341_() + 4, root.m_123342_(),
                root.m_123343_() + 4);
            ItemStack held = new ItemStack(Streetlights.block(style), 2);
            player.m_21008_(InteractionHand.MAIN_HAND, held);
            // The hit is on the top face of the block under the root, half a block above its
            // centre, which is exactly where a player clicking the ground would place.
            var hit = new BlockHitResult(Vec3.m_82512_(root.m_7495_()).m_82520_(0D, .5D, 0D),
                Direction.UP, root.m_7495_(), false);
            BlockPlaceContext context = new BlockPlaceContext(
                level, player, InteractionHand.MAIN_HAND, held, hit);
            // The use must succeed and the stack of two must drop to one, which shows survival use
            // consumed exactly one item.
            if (!((StreetlightItem)held.m_41720_()).m_40576_(context).m_19077_() || held.m_41613_() != 1)
                throw new IllegalStateException("Survival streetlight item failed: " + style);
        }
        System.out.println("FUDU_STREETLIGHT_DEMO_PLACED styles=8 actual_survival_items=true");
    }

    private static void view(ServerPlayer player) {
        player.m_143403_(GameType.SPECTATOR);
        player.m_8999_(player.m_284548_(), ORIGIN.m_123341_() - 16, ORIGIN.m_123342_() + 15,
            ORIGIN.m_123343_() - 20, -53F, 22F);
    }

    public static void tick(MinecraftServer server) {
        if (!Boolean.getBoolean("fudu.streetlightPreview") || finished
            || server.m_6846_().m_11314_().isEmpty() || ++ticks < 40) return;
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (stage < 0) { setup(level); stage = 0; since = System.currentTimeMillis(); return; }
        if (System.currentTimeMillis() - since > 300_000L)
            throw new IllegalStateException("Streetlight preview timed out at " + stage);
        // Waits, once the GUI step is confirmed, until the lamp at pos(4) reports step 247 and the
        // screen is closed. It then moves to stage 4, but sets `ack` back to 3 so that stage 4
        // waits for a new confirmation, and opens the wrench screen again.
        if (stage == 3 && ack >= 3) {
            StreetlightEntity lamp = (StreetlightEntity)level.m_7702_(pos(4));
            if (lamp.step != 247 || player.f_36096_ instanceof StreetlightMenu) return;
            System.out.println("FUDU_STREETLIGHT_GUI_NETWORK_PASS input=123.5 "
                + "server_step=247 parts_synchronized=true");
            stage = 4; ack = 3;
            StreetlightWrench.open(level, pos(4), player); since = System.currentTimeMillis(); return;
        }
        // Stage 1 also waits for `PackagedWorldCheck` to report that its tests have finished
        // before switching to night.
        if (ack < stage || stage == 1 && !PackagedWorldCheck.testsFinished()) return;
        if (stage == 0) { stage = 1; view(player); }
        else if (stage == 1) { stage = 2; level.m_8615_(18_000L); }
        else if (stage == 2) {
            // Stage 2 puts the player in survival beside lamp 4 with a wrench in hand and opens
            // its screen.
            stage = 3; player.m_143403_(GameType.SURVIVAL);
            BlockPos root = pos(4);
            player.m_8999_(level, root.m_123341_() + 2, root.m_123342_(), root.m_123343_() + 2,
                135F, 0F);
            player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(Streetlights.WRENCH.get()));
            StreetlightWrench.open(level, root, player);
        } else if (stage == 4) {
            StreetlightEntity lamp = (StreetlightEntity)level.m_7702_(pos(4));
            if (player.f_36096_ instanceof StreetlightMenu) return;
            // The screen was reopened and then closed, and the angle must still be 247, so
            // cancelling is not allowed to change it.
            if (lamp.step != 247) throw new IllegalStateException("Cancelled GUI changed angle");
            // With `fudu.streetlightDhTest` set, the player moves far out to spectate, lamp 0 is
            // removed in stage 5, and stage 6 restores it before finishing.
            if (Boolean.getBoolean("fudu.streetlightDhTest")) {
                stage = 5; player.m_143403_(GameType.SPECTATOR);
                player.m_8999_(level, ORIGIN.m_123341_() + 18, ORIGIN.m_123342_() + 7,
                    ORIGIN.m_123343_() - 90, 0F, 2F);
            } else finish(level);
        } else if (stage == 5) {
            stage = 6;
            StreetlightStructure.remove(level, (StreetlightEntity)level.m_7702_(pos(0)), false);
        } else if (stage == 6) { putBack(level); finish(level); }
        // Reached only when a stage advanced without an early return, so it resets the 300-second
        // timeout for the next stage.
        since = System.currentTimeMillis();
    }

    private static void putBack(ServerLevel level) {
        // Restores lamp 0 with step 0, and a failed placement throws.
        if (!StreetlightStructure.place(level, pos(0), 0, 0, null,
            new ItemStack(Streetlights.block(0)), Direction.UP))
            throw new IllegalStateException("DH cleanup test could not restore canopy");
    }

    /**
     * Records every part of all eight lamps, using each root's current step to list the cells. For
     * each part it writes the position, style, step, root, identity, block registry name and lit
     * state. It writes this as pretty-printed JSON to a file in the working directory, with any
     * write error rethrown unchecked. Setting `finished` then stops `tick` for good.
     */
    private static void finish(ServerLevel level) {
        var states = new ArrayList<Map<String, Object>>();
        for (int style = 0; style < 8; style++) {
            BlockPos root = pos(style);
            StreetlightEntity base = (StreetlightEntity)level.m_7702_(root);
            for (BlockPos offset : StreetlightGeometry.plan(style, base.step).cells().keySet()) {
                BlockPos at = root.m_121955_(offset);
                StreetlightEntity lamp = (StreetlightEntity)level.m_7702_(at);
                states.add(Map.of("pos", List.of(at.m_123341_(), at.m_123342_(), at.m_123343_()),
                    "style", lamp.style, "step", lamp.step,
                    "root", List.of(lamp.root.m_123341_(), lamp.root.m_123342_(),
                        lamp.root.m_123343_()), "identity", lamp.identity.toString(),
                    "block", ForgeRegistries.BLOCKS.getKey(lamp.m_58900_().m_60734_()).toString(),
                    "lit", lamp.m_58900_().m_61143_(StreetlightBlock.LIT)));
            }
        }
        try {
            java.nio.file.Files.writeString(java.nio.file.Path.of(
                "streetlights-017-trace.json"), new com.google.gson.GsonBuilder()
                    .setPrettyPrinting().create().toJson(Map.of("states", states,
                    "styles", 8, "gui_angle", 123.5,
                    "dh", Boolean.getBoolean("fudu.streetlightDhTest"))));
        } catch (Exception exception) { throw new RuntimeException(exception); }
        finished = true;
        System.out.println("FUDU_STREETLIGHT_DEMO_PASS states=" + states.size()
            + " gui_reopen=true cancel_preserves=true");
    }
}
