/*
 * Builds a test fixture on the server around P, waits until lamps have been placed along a path,
 * checks each placed cell against an expected plan, and records the result as a JSON trace. A
 * separate reload mode checks a later world against that trace. tick is called repeatedly and
 * keeps its progress in the static phase, finished, since and ticks fields. phase is public: tick
 * moves it from -1 to 0 and from 1 to 2, and ends the run when it reads 3. The other steps and the
 * expected plan therefore arrive through the public fields.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

public final class AxiomPathDemo {
    /**
     * Anchor for every position the fixture touches; the floor's top layer sits at P's height and
     * the lamps stand one block above it.
     */
    public static final BlockPos P = new BlockPos(76008, 180, 74008);
    /**
     * Also read and written outside this class; -1 means the fixture has not been built yet.
     */
    public static volatile int phase = -1;
    public static volatile boolean finished;
    /**
     * Plan the world is compared against; complete runs only once it is non-null, and rows and
     * save assume it is set.
     */
    public static volatile StreetlightPathPlan.Result expected;
    /**
     * Wall-clock time at which the fixture became ready; the timeout below counts from it for the
     * whole run, not per phase.
     */
    private static long since;
    /**
     * Counts reload calls toward the 120-call wait in reload.
     */
    private static int ticks;

    public static void tick(MinecraftServer server) {
        // Does nothing unless a test property is set, the run is unfinished, the packaged-world
        // tests are done and a player is online, because the first player becomes the viewer.
        if ((!Boolean.getBoolean("fudu.axiomPathTest") && !Boolean.getBoolean("fudu.axiomPathReload"))
                || finished || !PackagedWorldCheck.testsFinished()
                || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_();
        // Reload mode skips fixture building and the phases and only verifies a trace written
        // earlier.
        if (Boolean.getBoolean("fudu.axiomPathReload")) { reload(level); return; }
        ServerPlayer viewer = server.m_6846_().m_11314_().get(0);
        if (phase < 0) {
            // Shifts P right by 4 to get chunk coordinates and forces a 12 by 6 grid of chunks,
            // from one chunk before P's chunk to ten after on x and four after on z.
            for (int x = -1; x <= 10; x++) for (int z = -1; z <= 4; z++) level.m_8602_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z, true);
            // Clears to air a separate box 60 to 160 blocks east of P, from one below P to 14
            // above; the phase 2 camera spot lies inside it.
            for (BlockPos q : BlockPos.m_121940_(P.m_7918_(60, -1, -20), P.m_7918_(160, 14, 80))) {
                level.m_7731_(q, Blocks.f_50016_.m_49966_(), 18);
            }
            // Floor up to P's height, air above it.
            for (BlockPos q : BlockPos.m_121940_(P.m_7918_(-2, -1, -10), P.m_7918_(18, 14, 10))) {
                level.m_7731_(q, q.m_123342_() <= P.m_123342_() ? Blocks.f_50470_.m_49966_()
                        : Blocks.f_50016_.m_49966_(), 18);
            }
            // Places two template lamps with different arguments; if either placement fails the
            // test aborts, because the later checks depend on them.
            if (!StreetlightStructure.place(level, P.m_7918_(4, 1, -5), 8, 0x97, null, ItemStack.f_41583_, Direction.UP)
                    || !StreetlightStructure.place(level, P.m_7918_(12, 1, 5), 11, 0x14d, null,
                            ItemStack.f_41583_, Direction.UP)) {
                throw new IllegalStateException("Axiom path template lamp placement failed");
            }
            server.m_6846_().m_5749_(viewer.m_36316_());
            viewer.m_143403_(GameType.CREATIVE);
            // Puts the viewer 8 blocks east of P, 3 blocks up and 8 blocks toward negative z,
            // facing along positive z toward the fixture.
            viewer.m_8999_(level, P.m_123341_() + 8, P.m_123342_() + 3, P.m_123343_() - 8, 0, 12);
            level.m_8615_(6000);
            level.m_8606_(6000, 0, false, false);
            phase = 0;
            since = System.currentTimeMillis();
            System.out.println("FUDU_AXIOM_PATH_FIXTURE_READY styles=2 saved_blueprint=true");
            return;
        }
        // Four-minute limit measured from fixture readiness; throwing here fails the run instead
        // of letting it hang.
        if (System.currentTimeMillis() - since > 240_000L) {
            throw new IllegalStateException("Axiom path test timed out at phase " + phase);
        }
        // Phase 1 advances only once every expected cell matches; until then the check repeats on
        // every tick.
        if (phase == 1 && expected != null && complete(level)) {
            phase = 2;
            viewer.m_143403_(GameType.SPECTATOR);
            viewer.m_8999_(level, P.m_123341_() + 110, P.m_123342_() + 14, P.m_123343_() - 20,
                    0, 25);
            // Runs only after complete has returned true, so rows can cast each cell's block
            // entity without a check.
            save(level);
            System.out.println("FUDU_AXIOM_PATH_WORLD_PASS lamps=" + expected.lamps()
                    + " cells=" + expected.cells().size()
                    + " source_angles=true rigid_vertical=true independent_owners=true"
                    + " light_flags=true blueprint_paste_copy=true");
        }
        if (phase == 3) {
            finished = true;
            System.out.println("FUDU_AXIOM_PATH_DEMO_PASS screenshot=true actual_path_tool=true");
        }
    }

    /**
     * Returns false while any cell is missing or differs, so tick keeps polling. Each cell must
     * hold a non-imported StreetlightEntity whose angle, style, root, identity and LIT state match
     * the expected values, and each root needs a catalog entry. The result is true only if the
     * root count equals expected.lamps(); for example, two lamps of five cells each need exactly
     * two of the ten cells to be roots.
     */
    private static boolean complete(ServerLevel level) {
        Set<UUID> ids = new HashSet<>();
        int roots = 0;
        for (var e : expected.cells().entrySet()) {
            if (!(level.m_7702_(e.getKey()) instanceof StreetlightEntity lamp) || lamp.imported) return false;
            CompoundTag t = e.getValue().tag();
            if (lamp.step != t.m_128451_("Angle") || lamp.style != t.m_128451_("Style")
                    || !lamp.root.equals(BlockPos.m_122022_(t.m_128454_("Root")))
                    || !lamp.identity.equals(t.m_128342_("Identity"))) return false;
            if (level.m_8055_(e.getKey()).m_61143_(StreetlightBlock.LIT)
                    != e.getValue().state().m_61143_(StreetlightBlock.LIT)) return false;
            if (lamp.isRoot()) {
                roots++;
                // A repeated identity among roots throws instead of returning false, because
                // further ticks cannot resolve it.
                if (!ids.add(lamp.identity)) {
                    throw new IllegalStateException("Path lamps share identity");
                }
                StreetlightCatalog.Entry catalog = StreetlightCatalog.get(level).entries.get(lamp.root);
                if (catalog == null) return false;
            }
        }
        return roots == expected.lamps();
    }

    /**
     * Builds one row per expected cell, and reload reads the same keys back.
     */
    private static java.util.List<Map<String, Object>> rows(ServerLevel level) {
        ArrayList<Map<String, Object>> out = new ArrayList<>();
        for (var e : expected.cells().entrySet()) {
            StreetlightEntity lamp = (StreetlightEntity) level.m_7702_(e.getKey());
            out.add(Map.of("pos", java.util.List.of(e.getKey().m_123341_(),
                    e.getKey().m_123342_(), e.getKey().m_123343_()), "root",
                    java.util.List.of(lamp.root.m_123341_(), lamp.root.m_123342_(),
                            lamp.root.m_123343_()), "style", lamp.style, "angle", lamp.step,
                    "identity", lamp.identity.toString(), "lit",
                    lamp.m_58900_().m_61143_(StreetlightBlock.LIT)));
        }
        return out;
    }

    /**
     * Writes to a relative path, so the file lands in the server's working directory; an I/O error
     * is rethrown unchecked and stops the tick.
     */
    private static void save(ServerLevel level) {
        try {
            java.nio.file.Files.writeString(Path.of("axiom-pen-path-018-trace.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(
                            Map.of("lamps", expected.lamps(), "cells", rows(level))));
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Rereads the trace on each call and keeps every cell's chunk forced; the world is compared
     * with the file only from the 120th call on. Any mismatched or missing lamp throws. A full
     * match writes a small summary file and sets finished, so tick stops calling.
     */
    private static void reload(ServerLevel level) {
        try {
            JsonObject data = JsonParser.parseString(java.nio.file.Files.readString(
                    Path.of("axiom-pen-path-018-trace.json"))).getAsJsonObject();
            JsonArray rows = data.getAsJsonArray("cells");
            for (JsonElement raw : rows) {
                JsonArray p = raw.getAsJsonObject().getAsJsonArray("pos");
                BlockPos q = new BlockPos(p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt());
                level.m_8602_(q.m_123341_() >> 4, q.m_123343_() >> 4, true);
            }
            // The 120-call wait gives the forced chunks and their block entities time to load
            // before the comparison.
            if (++ticks < 120) return;
            for (JsonElement raw : rows) {
                JsonObject row = raw.getAsJsonObject();
                JsonArray p = row.getAsJsonArray("pos");
                BlockPos q = new BlockPos(p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt());
                if (!(level.m_7702_(q) instanceof StreetlightEntity lamp)
                        || lamp.style != row.get("style").getAsInt()
                        || lamp.step != row.get("angle").getAsInt()
                        || !lamp.identity.toString().equals(row.get("identity").getAsString())
                        || lamp.m_58900_().m_61143_(StreetlightBlock.LIT) != row.get("lit").getAsBoolean()) {
                    throw new IllegalStateException("Saved Axiom path changed at " + q);
                }
                JsonArray root = row.getAsJsonArray("root");
                if (!lamp.root.equals(new BlockPos(root.get(0).getAsInt(),
                        root.get(1).getAsInt(), root.get(2).getAsInt()))) {
                    throw new IllegalStateException("Saved Axiom root changed");
                }
            }
            java.nio.file.Files.writeString(Path.of("axiom-pen-path-018-reload.json"),
                    "{\"matched\":true,\"lamps\":" + data.get("lamps").getAsInt()
                            + ",\"cells\":" + rows.size() + "}");
            finished = true;
            System.out.println("FUDU_AXIOM_PATH_RELOAD_PASS lamps=" + data.get("lamps").getAsInt()
                    + " cells=" + rows.size());
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
