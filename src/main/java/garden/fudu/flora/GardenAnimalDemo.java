/*
 * Builds a fixed scene of animals and lotus plants around P when the system property
 * fudu.animalPreview is set, then steps it through numbered stages. With fudu.animalReload set, it
 * checks a saved scene instead. tick does all the driving: it places terrain, a pond, 12 goldfish,
 * 6 cats, 6 waterfowl and 8 lotus plants once, then advances stage one step per tick once ack
 * catches up, moving the first player and changing cat actions along the way. At the last stage,
 * save writes each tracked animal's traits to garden-animals-018-trace.json, and reload later
 * compares the entities found by those UUIDs against that file.
 */
package garden.fudu.flora;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class GardenAnimalDemo {
    /**
     * Anchor for every offset in the scene; chunk coordinates come from x and z shifted right by
     * 4, so 74008 >> 4 gives chunk 4625 on both axes.
     */
    public static final BlockPos P = new BlockPos(74_008, 180, 74_008);
    /**
     * -1 means the scene is not placed yet; the normal path then runs 0 to 14 and the cat rig path
     * 15 to 17.
     */
    public static volatile int stage = -1;
    /**
     * tick advances only when ack is at least stage; nothing in this class writes it, so each
     * stage waits on another part of the program.
     */
    public static volatile int ack = -1;
    public static volatile boolean finished;
    /**
     * Counts only ticks that pass the earlier guards, because the increment follows
     * short-circuiting conditions; placement waits for 50 of them and reload for 120.
     */
    private static int ticks;
    private static long since;
    /**
     * Placement fixes the order: indices 0 to 11 are goldfish, 12 to 17 cats, and 18 to 23 swans
     * then mandarins. The pose methods rely on 12 + i being a cat.
     */
    public static final List<UUID> ANIMALS = new ArrayList<>();

    /**
     * Positions the mob, calls m_21530_, adds it to the level and records its UUID so later stages
     * and save can look it up.
     */
    private static LivingEntity add(ServerLevel level, Mob mob, double x, double y, double z) {
        mob.m_7678_(x, y, z, 0f, 0f);
        mob.m_21530_();
        level.m_7967_(mob);
        ANIMALS.add(mob.m_20148_());
        return mob;
    }

    public static void tick(MinecraftServer server) {
        // Does nothing unless one of the two properties is set, the run is unfinished,
        // PackagedWorldCheck reports its tests done and at least one player is listed.
        if ((!Boolean.getBoolean("fudu.animalPreview") && !Boolean.getBoolean("fudu.animalReload"))
                || finished || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()
                || ++ticks < 50) return;
        if (Boolean.getBoolean("fudu.creativeTabsPreview") && !PackagedWorldCheck.creativeTabsReady) return;
        ServerLevel level = server.m_129783_();
        ServerPlayer viewer = server.m_6846_().m_11314_().get(0);
        if (Boolean.getBoolean("fudu.animalReload")) { reload(level); return; }

        if (stage < 0) {
            // Calls m_8602_ and m_6325_ on a 6 by 6 block of chunks, from 2 below to 3 above P's
            // chunk on each axis.
            for (int cx = -2; cx <= 3; cx++) for (int cz = -2; cz <= 3; cz++) {
                int x = (P.m_123341_() >> 4) + cx, z = (P.m_123343_() >> 4) + cz;
                level.m_8602_(x, z, true); level.m_6325_(x, z);
            }
            for (int x = -10; x <= 29; x++) for (int z = -12; z <= 27; z++) {
                BlockPos p = P.m_7918_(x, 0, z);
                // In each column of the 40 by 40 area, offsets y -4 to 0 get f_50440_ and 1 to 3
                // get f_50016_, all with flag 18.
                for (int y = -4; y <= 3; y++) level.m_7731_(p.m_6630_(y), y <= 0
                        ? Blocks.f_50440_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
            }
            // Calls m_146870_ on every Mob the box query returns near P, so the tracked animals
            // are added to an area with no other mobs.
            for (Mob old : level.m_45976_(Mob.class, new AABB(P).m_82400_(40))) old.m_146870_();
            // Overwrites part of that fill with a 26 by 21 pond: the layer at P.y - 3 gets
            // f_50129_ and the three layers above it get f_49990_.
            for (BlockPos q : BlockPos.m_121940_(P.m_7918_(-5, -3, 0), P.m_7918_(20, 0, 20))) level.m_7731_(q,
                    q.m_123342_() == P.m_123342_() - 3 ? Blocks.f_50129_.m_49966_() : Blocks.f_49990_.m_49966_(), 18);
            level.m_8615_(6000); level.m_8606_(6000, 0, false, false);
            viewer.m_143403_(GameType.CREATIVE);
            viewer.m_8999_(level, P.m_123341_() + 8, P.m_123342_() + 5, P.m_123343_() - 8, 0f, 12f);

            for (int i = 0; i < 12; i++) {
                var f = GardenAnimals.GOLDFISH.get().m_20615_(level);
                f.setVariant(i); f.m_27497_(true); f.m_21557_(true);
                // Two rows of six fish, spaced 2.5 apart, with the second row 4 further in z; fish
                // 7 lands at x + 3.5, z + 7.
                add(level, f, P.m_123341_() + 1 + i % 6 * 2.5, P.m_123342_() + .2, P.m_123343_() + 3 + i / 6 * 4);
            }
            for (int i = 0; i < 6; i++) {
                var c = GardenAnimals.CAT.get().m_20615_(level);
                // Coat is i % 5, so the sixth cat repeats coat 0 and is also the only cat passed
                // to m_146762_(-24000).
                c.setCoat(i % 5); c.m_21816_(viewer.m_20148_()); c.m_7105_(true); c.m_21557_(true);
                c.m_21839_(true); c.m_21837_(true);
                if (i == 5) c.m_146762_(-24000);
                add(level, c, P.m_123341_() + i * 2, P.m_123342_() + 1, P.m_123343_() - 4);
            }
            for (int i = 0; i < 6; i++) {
                // The first three birds are swans and the last three mandarins; within each
                // species, index 1 is female and index 2 gets m_146762_(-24000).
                var b = (i < 3 ? GardenAnimals.SWAN : GardenAnimals.MANDARIN).get().m_20615_(level);
                b.setFemale(i % 3 == 1);
                if (i % 3 == 2) b.m_146762_(-24000);
                add(level, b, P.m_123341_() + 5 + i * 1.7, P.m_123342_() + .65, P.m_123343_() + 12);
            }

            // Place both lotus species as tall plants in all four facings.
            for (int species = 0; species < 2; species++) for (int form = 0; form < 4; form++) {
                // Forms sit 3 apart at x offsets -3, 0, 3 and 6, with pink lotus at z + 2 and
                // white at z + 8.
                BlockPos p = P.m_7918_(-3 + form * 3, 0, 2 + species * 6);
                LotusFlowerBlock block = (LotusFlowerBlock) WaterGarden.BLOCKS.get(species == 0 ? "pink_lotus" : "white_lotus").get();
                BlockState state = block.m_49966_().m_61124_(LotusFlowerBlock.TALL, true)
                        .m_61124_(LotusFlowerBlock.FACING, new Direction[]{Direction.NORTH, Direction.EAST,
                                Direction.SOUTH, Direction.WEST}[form]);
                // Each plant gets f_50129_ below p, f_49990_ at p, its lower half one block above
                // and its UPPER half two above; the root is then attached to the lower half.
                level.m_7731_(p.m_7495_(), Blocks.f_50129_.m_49966_(), 18);
                level.m_7731_(p, Blocks.f_49990_.m_49966_(), 18);
                level.m_7731_(p.m_7494_(), state, 18);
                level.m_7731_(p.m_6630_(2), state.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 18);
                LotusRootBlock.attach(level, p.m_7494_(), state);
            }
            // fudu.catRigPreview skips the normal stages and starts the three-stage rig path,
            // applying rig poses at once.
            stage = Boolean.getBoolean("fudu.catRigPreview") ? 15 : 0;
            if (stage == 15) rigPoses(level);
            since = System.currentTimeMillis();
            System.out.println("FUDU_ANIMAL_DEMO_PLACED fish=12 cats=6 birds=6 lotus_forms=8"); return;
        }
        // since is reset on every stage change, so this fires only when a single stage waits more
        // than 240 seconds for ack.
        if (System.currentTimeMillis() - since > 240_000) throw new IllegalStateException("Animal preview timeout " + stage);
        if (ack < stage) return;

        if (stage == 15) {
            stage = 16; rigPoses(level); viewer.m_143403_(GameType.SPECTATOR);
            viewer.m_8999_(level, P.m_123341_() + 5, P.m_123342_() + 1.2, P.m_123343_() + 1, 180, 15);
            since = System.currentTimeMillis(); return;
        }
        if (stage == 16) {
            stage = 17; rigPoses(level); viewer.m_8999_(level, P.m_123341_() + 5, P.m_123342_() + 1.2, P.m_123343_() - 9, 0, 15);
            since = System.currentTimeMillis(); return;
        }
        if (stage == 17) { save(level); finished = true;
            System.out.println("FUDU_CAT_RIG_DEMO_PASS native_views=3 animation_frames=48 entities=24"); return; }

        // Stages 0 to 6 only count up, and cat poses start on reaching 3; each later stage pairs
        // with one viewer move or pose change.
        if (stage < 7) { stage++; if (stage == 3) poses(level); }
        else if (stage == 7) { stage = 8; viewer.m_143403_(GameType.SPECTATOR);
            viewer.m_8999_(level, P.m_123341_() + 8, P.m_123342_() + 5, P.m_123343_() - 12, 0, 15);
            // Only the goldfish, indices 0 to 11, get m_21557_(false), reversing the true they
            // were given at spawn.
            for (int i = 0; i < 12; i++) if (level.m_8791_(ANIMALS.get(i)) instanceof Mob m) m.m_21557_(false); }
        else if (stage == 8) { stage = 9; poses(level);
            viewer.m_8999_(level, P.m_123341_() + 4, P.m_123342_() + 1.6, P.m_123343_() - 10, 0, 18); }
        else if (stage == 9) { stage = 10; viewer.m_8999_(level, P.m_123341_() - 1, P.m_123342_() + 1.1, P.m_123343_() - 1, 33, 0); }
        else if (stage == 10) { stage = 11; viewer.m_8999_(level, P.m_123341_() - 2.6, P.m_123342_() - 1.1, P.m_123343_() + 1.3, 30, 0); }
        else if (stage == 11) { stage = 12; regressionPoses(level); }
        else if (stage == 12) { stage = 13; regressionPoses(level);
            viewer.m_8999_(level, P.m_123341_() + 4, P.m_123342_() + 1, P.m_123343_() - 8, 0, 12); }
        else if (stage == 13) stage = 14;
        else { save(level); finished = true;
            System.out.println("FUDU_ANIMAL_DEMO_PASS entities=24 lotus_forms=8 native_views=15 animation_frames=true"); }
        since = System.currentTimeMillis();
    }

    /**
     * Cats 0 to 4 get actions 4 to 8 and cat 5 gets action 1, each with 160 as the second
     * argument.
     */
    private static void poses(ServerLevel level) {
        for (int i = 0; i < 6; i++) if (level.m_8791_(ANIMALS.get(12 + i)) instanceof GardenAnimals.CountryCat c) {
            c.m_21839_(false); c.m_21837_(false); c.m_28181_(false); c.m_6853_(true);
            c.setAction(i < 5 ? i + 4 : 1, 160);
        }
    }

    /**
     * Cats go in pairs onto actions 3, 5 and 6, with 240; it runs on entering stages 15, 16 and
     * 17.
     */
    private static void rigPoses(ServerLevel level) {
        for (int i = 0; i < 6; i++) if (level.m_8791_(ANIMALS.get(12 + i)) instanceof GardenAnimals.CountryCat c) {
            c.m_21839_(false); c.m_21837_(false); c.m_28181_(false); c.m_6853_(true);
            c.setAction(i < 2 ? 3 : i < 4 ? 5 : 6, 240);
        }
    }

    /**
     * Cats go in pairs onto actions 0, 2 and 7, with 240; it runs on the moves to stages 12 and
     * 13.
     */
    private static void regressionPoses(ServerLevel level) {
        for (int i = 0; i < 6; i++) if (level.m_8791_(ANIMALS.get(12 + i)) instanceof GardenAnimals.CountryCat c) {
            c.m_21839_(false); c.m_21837_(false); c.m_28181_(false); c.m_6853_(true);
            c.setAction(i < 2 ? 0 : i < 4 ? 2 : 7, 240);
        }
    }

    /**
     * Builds one animal's record: uuid, registry key and m_6162_ for every animal, then
     * type-specific fields. save writes these maps and reload rebuilds them to compare, so a key
     * added here matches only traces written with it.
     */
    private static Map<String, Object> traits(LivingEntity entity) {
        var row = new LinkedHashMap<String, Object>();
        row.put("uuid", entity.m_20148_().toString());
        row.put("type", ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString());
        row.put("baby", entity.m_6162_());
        if (entity instanceof GardenAnimals.Goldfish f) { row.put("variant", f.variant()); row.put("bucket", f.m_27487_()); }
        if (entity instanceof GardenAnimals.CountryCat c) { row.put("coat", c.coat()); row.put("owner", c.m_21805_().toString()); row.put("tame", c.m_21824_()); }
        if (entity instanceof GardenAnimals.Waterfowl b) row.put("female", b.female());
        return row;
    }

    private static void save(ServerLevel level) {
        try {
            var rows = new ArrayList<Map<String, Object>>();
            for (UUID id : ANIMALS) {
                // Any recorded UUID that no longer resolves to a living entity, or whose m_6084_
                // is false, aborts the save before the file is written.
                if (!(level.m_8791_(id) instanceof LivingEntity living) || !living.m_6084_())
                    throw new IllegalStateException("Preview entity vanished " + id);
                rows.add(traits(living));
            }
            // The path is relative, so the file goes to the process working directory, which is
            // where reload reads it.
            Files.writeString(Path.of("garden-animals-018-trace.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("entities", rows)));
        } catch (Exception ex) { throw new RuntimeException(ex); }
    }

    /**
     * Takes UUIDs from the trace file, not ANIMALS, and returns early until P's chunk passes
     * m_143319_ and at least 120 counted ticks have passed.
     */
    private static void reload(ServerLevel level) {
        try {
            for (int x = -1; x <= 2; x++) for (int z = -1; z <= 2; z++)
                level.m_8602_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z, true);
            if (!level.m_143319_(ChunkPos.m_151388_(P)) || ticks < 120) return;
            JsonArray rows = JsonParser.parseString(Files.readString(Path.of("garden-animals-018-trace.json")))
                    .getAsJsonObject().getAsJsonArray("entities");
            int count = 0;
            for (JsonElement row : rows) {
                JsonObject expected = row.getAsJsonObject();
                if (!(level.m_8791_(UUID.fromString(expected.get("uuid").getAsString())) instanceof LivingEntity living))
                    throw new IllegalStateException("Saved animal absent " + expected);
                // Current traits go through Gson into a JSON tree so they compare as JSON values
                // with the parsed row. A missing entity or any difference throws, so the reload
                // file is written only when every row matches.
                JsonObject now = new Gson().toJsonTree(traits(living)).getAsJsonObject();
                if (!now.equals(expected))
                    throw new IllegalStateException("Saved animal traits changed: " + expected + " => " + now);
                count++;
            }
            Files.writeString(Path.of("garden-animals-018-reload.json"),
                    "{\"entities\":" + count + ",\"matched\":true}");
            finished = true;
            System.out.println("FUDU_ANIMAL_RELOAD_PASS entities=" + count
                    + " variants_sexes_owners_babies=true");
        } catch (Exception ex) { throw new RuntimeException(ex); }
    }
}
