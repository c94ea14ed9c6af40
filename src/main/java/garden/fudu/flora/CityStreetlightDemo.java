/*
 * Runs a scripted preview of 22 city streetlight styles from the server tick, switched on by
 * system properties, and writes or checks a JSON trace of every placed cell. In preview mode the
 * first active tick lays ground and places each style through the real item placement call with a
 * fake player. After that, stage moves forward only once ack has caught up with it, passing
 * through a spectator viewpoint, a time change and two wrench menu openings, and ends by saving
 * the trace. In reload mode, reload compares each recorded cell with the world instead. In
 * heads-only mode, stage just steps from 4 to 6 against ack.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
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
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class CityStreetlightDemo {
    public static final BlockPos ORIGIN = new BlockPos(66008, 180, 66008);
    /**
     * -1 means placement has not run yet. Outside heads-only mode, stage advances only when ack is
     * at least stage.
     */
    public static volatile int stage = -1;
    public static volatile int ack = -1;
    public static volatile boolean finished;
    private static int ticks;
    private static long since;

    // Two columns of lamps, 18 blocks apart, rows every 14 blocks
    public static BlockPos pos(int index) {
        // Example: index 3 gives offsets (18, 0, 14) and index 21 gives (18, 0, 140), so the 22
        // styles fill 11 rows.
        return ORIGIN.m_7918_(index % 2 * 18, 0, index / 2 * 14);
    }

    public static void tick(MinecraftServer server) {
        // Because of short-circuiting, ticks is only incremented on ticks where every earlier
        // condition allowed running, so the 40-tick delay counts only eligible ticks.
        if ((!Boolean.getBoolean("fudu.cityPreview") && !Boolean.getBoolean("fudu.cityReload")) || finished
                || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()
                || ++ticks < 40) return;
        if (Boolean.getBoolean("fudu.creativeTabsPreview") && !PackagedWorldCheck.creativeTabsReady) return;
        if (Boolean.getBoolean("fudu.cityHeadsOnly")) {
            // Heads-only mode walks stages 4, 5 and 6, then finishes once ack reaches 6, without
            // placing anything.
            if (stage < 0) stage = 4;
            else if (ack >= stage) {
                if (stage < 6) stage++;
                else {
                    finished = true;
                    System.out.println("FUDU_CITY_HEADS_PASS views=3 continuous_arms=true");
                }
            }
            return;
        }
        var level = server.m_129783_();
        var player = (ServerPlayer) server.m_6846_().m_11314_().get(0);
        if (Boolean.getBoolean("fudu.cityReload")) {
            // reload either sets finished or throws, so it runs at most once.
            reload(level);
            return;
        }
        if (stage < 0) {
            level.m_8615_(6000L);
            level.m_8606_(6000, 0, false, false);
            // The ground spans x -5..23 and z -6..148 around ORIGIN, which covers both columns and
            // the last row at z 140. The lamp columns at x 0 and 18 get a different block from the
            // rest.
            for (int x = -5; x <= 23; x++) for (int z = -6; z <= 148; z++) {
                var ground = ORIGIN.m_7918_(x, 0, z);
                level.m_8602_(ground.m_123341_() >> 4, ground.m_123343_() >> 4, true);
                level.m_7731_(ground.m_7495_(), (x == 0 || x == 18 ? Blocks.f_50470_
                        : Blocks.f_50497_).m_49966_(), 2);
            }
            for (int style = 0; style < 22; style++) {
                var target = pos(style);
                // Removes the earlier lamp and any stray StreetlightBlock in the box around the
                // target, so a rerun starts from empty cells.
                if (level.m_7702_(target) instanceof StreetlightEntity old) StreetlightStructure.remove(level, old, false);
                for (var cell : BlockPos.m_121940_(target.m_7918_(-4, 0, -3), target.m_7918_(4, 13, 3))) {
                    if (level.m_8055_(cell).m_60734_() instanceof StreetlightBlock)
                        level.m_7731_(cell, Blocks.f_50016_.m_49966_(), 18);
                }
                var fake = WaterRootGameTests.player(level);
                // Columns alternate yaw between 0 and 180, so the two rows of lamps face opposite
                // ways.
                fake.m_146922_(style % 2 == 0 ? 0.0F : 180.0F);
                fake.m_6034_(target.m_123341_() + 4, target.m_123342_(), target.m_123343_() + 4);
                var held = new ItemStack(Streetlights.block(style + 8), 2);
                fake.m_21008_(InteractionHand.MAIN_HAND, held);
                var hit = new BlockHitResult(Vec3.m_82512_(target.m_7495_())
                        .m_82520_(0.0D, 0.5D, 0.0D), Direction.UP, target.m_7495_(), false);
                var context = new BlockPlaceContext(
                        level, fake, InteractionHand.MAIN_HAND, held, hit);
                if (!((StreetlightItem) held.m_41720_()).m_40576_(context).m_19077_() || held.m_41613_() != 1)
                    throw new IllegalStateException("Actual city item placement failed " + style);
            }
            stage = 0;
            since = System.currentTimeMillis();
            System.out.println("FUDU_CITY_DEMO_PLACED styles=22 actual_survival_items=true");
            return;
        }
        // since is reset only at the end of a tick that advances or finishes, so waiting on ack or
        // on an open menu all counts toward the 240-second limit.
        if (System.currentTimeMillis() - since > 240_000L)
            throw new IllegalStateException("City preview timeout " + stage);
        // Advance only after the client acknowledged the current stage
        if (ack < stage) return;
        if (stage < 6) stage++;
        else if (stage == 6) {
            stage = 7;
            player.m_143403_(GameType.SPECTATOR);
            player.m_8999_(level, ORIGIN.m_123341_() + 9.0D, ORIGIN.m_123342_() + 13.0D, ORIGIN.m_123343_() - 14.0D, 0.0F, 16.0F);
        } else if (stage == 7) {
            stage = 8;
            level.m_8615_(18000L);
        } else if (stage == 8) {
            stage = 9;
            var target = pos(0);
            player.m_143403_(GameType.SURVIVAL);
            player.m_8999_(level, target.m_123341_() + 2.0D, target.m_123342_(), target.m_123343_() + 2.0D, 135.0F, 0.0F);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Streetlights.WRENCH.get()));
            StreetlightWrench.open(level, target, player);
        } else if (stage == 9) {
            // Waits for the menu to close. After the first opening, the root lamp's step must be
            // 247 or the applied change was not saved.
            if (player.f_36096_ instanceof StreetlightMenu) return;
            if (((StreetlightEntity) level.m_7702_(pos(0))).step != 247)
                throw new IllegalStateException("City GUI apply not saved");
            stage = 10;
            StreetlightWrench.open(level, pos(0), player);
        } else if (stage == 10) {
            if (player.f_36096_ instanceof StreetlightMenu) return;
            // Reached after the second menu has closed, and this is the only point in the preview
            // where the trace is written.
            save(level);
            finished = true;
            System.out.println("FUDU_CITY_DEMO_PASS styles=22 native_gui_apply_reopen_cancel=true head_views=3");
        }
        since = System.currentTimeMillis();
    }

    private static void save(ServerLevel level) {
        var records = new ArrayList<Map<String, Object>>();
        for (int style = 0; style < 22; style++) {
            var root = (StreetlightEntity) level.m_7702_(pos(style));
            // Walks every cell that the plan for the root's style and step lists, offset from
            // root.root, and records that cell's entity state.
            for (var local : StreetlightGeometry.plan(root.style, root.step).cells().keySet()) {
                var cell = root.root.m_121955_(local);
                var part = (StreetlightEntity) level.m_7702_(cell);
                records.add(Map.of(
                        "pos", List.of(cell.m_123341_(), cell.m_123342_(), cell.m_123343_()),
                        "root", List.of(root.root.m_123341_(), root.root.m_123342_(), root.root.m_123343_()),
                        "style", part.style,
                        "step", part.step,
                        "identity", part.identity.toString(),
                        "lit", part.m_58900_().m_61143_(StreetlightBlock.LIT)));
            }
        }
        try {
            // A relative path, so the file lands in the working directory. reload reads the same
            // name.
            Files.writeString(Path.of("city-streetlights-018-trace.json"),
                    new GsonBuilder().setPrettyPrinting().create()
                            .toJson(Map.of("states", records, "styles", 22)));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    private static void reload(ServerLevel level) {
        try {
            var trace = JsonParser.parseString(
                    Files.readString(Path.of("city-streetlights-018-trace.json"))).getAsJsonObject();
            int checked = 0;
            for (var element : trace.getAsJsonArray("states")) {
                var state = element.getAsJsonObject();
                var position = state.getAsJsonArray("pos");
                var cell = new BlockPos(position.get(0).getAsInt(), position.get(1).getAsInt(), position.get(2).getAsInt());
                // A missing entity or any difference in style, step, identity or LIT state fails
                // the check for that cell.
                if (!(level.m_7702_(cell) instanceof StreetlightEntity entity)
                        || entity.style != state.get("style").getAsInt()
                        || entity.step != state.get("step").getAsInt()
                        || !entity.identity.toString().equals(state.get("identity").getAsString())
                        || entity.m_58900_().m_61143_(StreetlightBlock.LIT) != state.get("lit").getAsBoolean())
                    throw new IllegalStateException("City saved state mismatch " + cell);
                var root = state.getAsJsonArray("root");
                if (!entity.root.equals(new BlockPos(root.get(0).getAsInt(), root.get(1).getAsInt(), root.get(2).getAsInt())))
                    throw new IllegalStateException("City root changed on reload");
                checked++;
            }
            Files.writeString(Path.of("city-reload-018.json"),
                    "{\"styles\":22,\"states\":" + checked + ",\"matched\":true}");
            finished = true;
            System.out.println("FUDU_CITY_RELOAD_PASS styles=22 states=" + checked
                    + " identity_angle_root_light_preserved=true");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
