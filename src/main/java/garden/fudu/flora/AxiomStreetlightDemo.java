/*
 * Runs a server-side, tick-driven check that streetlights copied by clipboard and blueprint pastes
 * keep their exact pose and get identities of their own. It is enabled only by the
 * fudu.axiomStreetlightTest system property and only after PackagedWorldCheck reports its tests
 * finished. tick first builds eight source lamps in group 0 through setup. It then idles at phases
 * 0 and 2, and whenever phase is 1 or 3 it runs complete, lit and verify on that paste group. The
 * identities map carries lamp identities between these steps, phase 4 rotates and deletes copies,
 * and phase 5 writes a JSON trace once clientDone is set.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;

/**
 * Server-side checks for streetlights pasted through Axiom's clipboard and blueprints.
 */
public final class AxiomStreetlightDemo {
    /**
     * Every fixture position is derived from ORIGIN; groups sit 64 blocks apart along x, so a
     * group's cleared area (x from -5 to 35) never overlaps the next group.
     */
    public static final BlockPos ORIGIN = new BlockPos(56_008, 185, 56_008);
    /**
     * Rotation step for each style index, so lamp style i is placed at ANGLES[i], and verify
     * requires every copy of that style to keep exactly that step.
     */
    public static final int[] ANGLES = {1, 45, 91, 247, 359, 487, 541, 719};
    /**
     * -1 means setup has not run yet; volatile so that a write from another thread is seen by the
     * next tick.
     */
    public static volatile int phase = -1;
    public static volatile boolean clientDone;
    public static boolean finished;
    /**
     * Counts ticks spent in phase 4 before the independence checks start; reset to 0 when phase 4
     * begins.
     */
    private static int ticks;
    private static long started;
    /**
     * Lamp position to identity, filled for group 0 by setup and for each paste group by verify,
     * so later groups can be compared against earlier ones.
     */
    private static final Map<BlockPos, UUID> identities = new HashMap<>();

    /**
     * Styles fill a four-by-two grid, 10 blocks apart in x and 12 in z; for example group 1, style
     * 5 gives x offset 64 + 1*10 = 74 and z offset 1*12 = 12.
     */
    public static BlockPos pos(int group, int style) {
        return ORIGIN.m_7918_(group * 64 + style % 4 * 10, 0, style / 4 * 12);
    }

    /**
     * Clears a 41 by 24 area, 9 blocks high, for each of the three groups, then places and records
     * the eight source lamps in group 0 only.
     */
    private static void setup(ServerLevel level) {
        for (int group = 0; group < 3; group++) for (int x = -5; x <= 35; x++) for (int z = -5; z <= 18; z++) {
            BlockPos cell = ORIGIN.m_7918_(group * 64 + x, 0, z);
            // Shifting by 4 turns block coordinates into chunk coordinates, so every chunk under
            // the cleared area is passed to the level.
            level.m_8602_(cell.m_123341_() >> 4, cell.m_123343_() >> 4, true);
            level.m_7731_(cell.m_7495_(), Blocks.f_50470_.m_49966_(), 2);
            for (int y = 0; y <= 8; y++) level.m_7731_(cell.m_6630_(y), Blocks.f_50016_.m_49966_(), 18);
        }
        for (int i = 0; i < 8; i++) {
            BlockPos lampPos = pos(0, i);
            if (!StreetlightStructure.place(level, lampPos, i, ANGLES[i], null, new ItemStack(Streetlights.block(i)), Direction.UP))
                throw new IllegalStateException("Axiom fixture placement failed");
            // The source identity recorded here is what verify later requires each copy to differ
            // from, and what it requires group 0 to still hold.
            identities.put(lampPos, ((StreetlightEntity) level.m_7702_(lampPos)).identity);
        }
    }

    private static boolean complete(ServerLevel level, int group) {
        for (int i = 0; i < 8; i++) {
            BlockPos lampPos = pos(group, i);
            if (!(level.m_7702_(lampPos) instanceof StreetlightEntity lamp) || lamp.imported || !lamp.isRoot()) return false;
            // A lamp counts only when every cell of its geometry plan is owned by that same root,
            // so a paste that has arrived only in part returns false and tick simply retries on
            // the next tick.
            for (BlockPos offset : StreetlightGeometry.plan(i, ANGLES[i]).cells().keySet())
                if (StreetlightStructure.owner(level, lampPos.m_121955_(offset)) != lamp) return false;
        }
        return true;
    }

    private static boolean lit(ServerLevel level, int group) {
        // The ground two blocks beside each lamp must already carry block light.
        for (int i = 0; i < 8; i++) if (level.m_45517_(LightLayer.BLOCK, pos(group, i).m_122030_(2)) < 6) return false;
        return true;
    }

    private static void verify(ServerLevel level, int group) {
        for (int i = 0; i < 8; i++) {
            BlockPos lampPos = pos(group, i);
            StreetlightEntity lamp = (StreetlightEntity) level.m_7702_(lampPos);
            // Style and step must match the source exactly, while the identity must differ from
            // the group 0 lamp of the same style.
            if (lamp.style != i || lamp.step != ANGLES[i] || lamp.identity.equals(identities.get(pos(0, i))))
                throw new IllegalStateException("Axiom pasted lamp lost pose or independent identity");
            // For group 2 this also compares against group 1, so no two pastes may reuse an
            // identity.
            for (int older = 0; older < group; older++) if (lamp.identity.equals(((StreetlightEntity) level.m_7702_(pos(older, i))).identity))
                throw new IllegalStateException("Axiom copies share identity");
            StreetlightCatalog.Entry entry = StreetlightCatalog.get(level).entries.get(lampPos);
            if (entry == null || !entry.id().equals(lamp.identity))
                throw new IllegalStateException("Axiom paste missing distant metadata");
            // Recording the copy's identity lets a later group's check compare against it.
            identities.put(lampPos, lamp.identity);
        }
        // After the copies are checked, each source lamp must still hold the identity recorded at
        // setup.
        for (int i = 0; i < 8; i++)
            if (!((StreetlightEntity) level.m_7702_(pos(0, i))).identity.equals(identities.get(pos(0, i))))
                throw new IllegalStateException("Axiom copy modified original");
    }

    public static void tick(MinecraftServer server) {
        // Returns before touching any state until the property is set, earlier checks are done and
        // at least one player is online; after finished it never runs again.
        if (!Boolean.getBoolean("fudu.axiomStreetlightTest") || finished || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (phase < 0) {
            setup(level);
            server.m_6846_().m_5749_(player.m_36316_());
            player.m_143403_(GameType.CREATIVE);
            player.m_8999_(level, ORIGIN.m_123341_() + 12, ORIGIN.m_123342_() + 3, ORIGIN.m_123343_() - 6, 0F, 0F);
            // started is set only here, so the 150 second limit below covers every later phase
            // together, not each one.
            phase = 0; started = System.currentTimeMillis();
            System.out.println("FUDU_AXIOM_FIXTURE_READY source_lights=8 vanilla_editor_permission=" + player.m_20310_(2));
            return;
        }
        if (System.currentTimeMillis() - started > 150_000) throw new IllegalStateException("Axiom actual clipboard test timed out at phase " + phase);
        // Pasted lamps can show up over several ticks; the group is verified only on the first
        // tick when all eight are complete and already lit.
        if (phase == 1 && complete(level, 1) && lit(level, 1)) {
            verify(level, 1);
            phase = 2;
            System.out.println("FUDU_AXIOM_CLIPBOARD_PASTE_PASS lights=8 exact_angles=true independent_owners=true ground_light_before_reload=true");
        }
        if (phase == 3 && complete(level, 2) && lit(level, 2)) {
            verify(level, 2);
            phase = 4; ticks = 0;
            System.out.println("FUDU_AXIOM_BLUEPRINT_PASTE_PASS lights=8 exact_angles=true independent_owners=true ground_light_before_reload=true");
        }
        // Waits 30 ticks after the blueprint pass before changing any lamp.
        if (phase == 4 && ++ticks >= 30) {
            StreetlightEntity copy = (StreetlightEntity) level.m_7702_(pos(1, 4));
            StreetlightEntity original = (StreetlightEntity) level.m_7702_(pos(0, 4));
            StreetlightEntity another = (StreetlightEntity) level.m_7702_(pos(2, 4));
            FakePlayer editor = WaterRootGameTests.player(level);
            editor.m_6034_(copy.root.m_123341_() + 5, copy.root.m_123342_(), copy.root.m_123343_() + 5);
            // Rotates the group 1 copy of style 4 from 359 to 247; the source and the group 2 copy
            // of that style must both stay at 359.
            if (!StreetlightStructure.rotate(level, copy, 247, editor)) throw new IllegalStateException("Axiom copy cannot be rotated");
            if (original.step != ANGLES[4] || another.step != ANGLES[4])
                throw new IllegalStateException("Rotating clipboard copy changed another lamp");
            // Removing the group 1 style 0 copy must leave the block entities of the same style in
            // groups 0 and 2 in place.
            StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(pos(1, 0)), false);
            if (level.m_7702_(pos(0, 0)) == null || level.m_7702_(pos(2, 0)) == null)
                throw new IllegalStateException("Deleting copy erased source or other copy");
            phase = 5;
            level.m_8615_(18_000L);
            player.m_143403_(GameType.SPECTATOR);
            player.m_8999_(level, ORIGIN.m_123341_() + 44, ORIGIN.m_123342_() + 19, ORIGIN.m_123343_() - 32, 0F, 20F);
            System.out.println("FUDU_AXIOM_INDEPENDENCE_PASS rotation=true deletion=true native_lighting=true");
        }
        if (phase == 5 && clientDone) {
            List<Map<String, Object>> states = new ArrayList<>();
            for (int group = 0; group < 3; group++) for (int style = 0; style < 8; style++) {
                if (group == 1 && style == 0) continue; // deliberately deleted clipboard copy
                StreetlightEntity root = (StreetlightEntity) level.m_7702_(pos(group, style));
                // Walks the plan for the root's current step, so the rotated copy is traced at 247
                // rather than at ANGLES[4].
                for (BlockPos offset : StreetlightGeometry.plan(style, root.step).cells().keySet()) {
                    StreetlightEntity entity = (StreetlightEntity) level.m_7702_(root.root.m_121955_(offset));
                    states.add(Map.of("pos", List.of(entity.m_58899_().m_123341_(), entity.m_58899_().m_123342_(), entity.m_58899_().m_123343_()),
                            "root", List.of(entity.root.m_123341_(), entity.root.m_123342_(), entity.root.m_123343_()),
                            "style", entity.style, "step", entity.step, "identity", entity.identity.toString()));
                }
            }
            try {
                // The 23 saved roots are three groups of eight lamps less the one deleted copy.
                Files.writeString(Path.of("axiom-streetlights-017-trace.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("states", states, "axiom_version", "5.4.2",
                                "clipboard_lamps", 8, "blueprint_lamps", 8, "saved_roots", 23)));
            } catch (Exception e) { throw new RuntimeException(e); }
            finished = true;
            System.out.println("FUDU_AXIOM_STREETLIGHT_PASS saved_roots=23 states=" + states.size());
        }
    }
}
