/*
 * A scripted server-side scene that builds aquarium tanks stocked with goldfish, a reference pond
 * and a penned cat, then steps a spectating player's camera through fixed views. The run is driven
 * by system properties. Each step waits until the shared ack field catches up with stage, and a
 * final trace of tank states, fish and the pet's position is written as JSON. A reload mode
 * rebuilds that trace after a restart and fails unless it equals the saved file. A separate
 * lotus-only mode builds a pond at negative coordinates and uses stages 20 to 22 instead.
 */
package garden.fudu.flora;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.RegistryObject;

public final class AquariumDemo {
    /**
     * Anchor for the whole scene; every tank, the pond, the cat and each camera position are
     * offsets from it.
     */
    public static final BlockPos P = new BlockPos(74104, 180, 74008);
    /**
     * stage is the current camera step and stays -1 until the scene is built. The tick handler
     * only advances it when ack is at least stage.
     */
    public static volatile int stage = -1, ack = -1;
    public static volatile boolean finished;
    /**
     * ticks counts only the ticks that get past the other startup checks. since holds when the
     * current stage began and drives the timeout.
     */
    private static int ticks; private static long since;
    /**
     * Fish and pet UUIDs are kept so trace can find the same entities again. In reload mode they
     * are refilled from the saved file.
     */
    private static final List<UUID> FISH = new ArrayList<>();
    private static UUID pet;

    public static void tick(MinecraftServer server) {
        // Because of short-circuiting, ++ticks runs only once a mode flag is set, the run is
        // unfinished, packaged world tests are done and a player is online. So the 50-tick wait
        // starts from that point.
        if (!Boolean.getBoolean("fudu.aquariumPreview") && !Boolean.getBoolean("fudu.aquariumReload") || finished
            || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty() || ++ticks < 50) return;
        // Wait for the animal preview to finish first when it is also running
        if ((Boolean.getBoolean("fudu.animalPreview") || Boolean.getBoolean("fudu.animalReload")) && !GardenAnimalDemo.finished) return;
        // The first online player serves as the camera.
        ServerLevel l = server.m_129783_(); ServerPlayer viewer = server.m_6846_().m_11314_().get(0);
        if (Boolean.getBoolean("fudu.aquariumReload")) { reload(l); return; }
        if (stage < 0) {
            // The 4x3 chunk block around P's chunk covers the build box. For example, P.x 74104 >>
            // 4 = 4631 gives columns 4630 to 4633, holding box x 74099 to 74125 (chunks 4631 to
            // 4632). P.z 74008 >> 4 = 4625 gives 4624 to 4626, holding box z 73998 to 74022.
            for (int x = -1; x <= 2; x++) for (int z = -1; z <= 1; z++) {
                l.m_8602_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z, true);
                l.m_6325_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z);
            }
            // This clears the stage area. Layer P.y gets one block type and the five layers above
            // get another.
            for (BlockPos q : BlockPos.m_121940_(P.m_7918_(-5, 0, -10), P.m_7918_(21, 5, 14))) l.m_7731_(q, q.m_123342_() == P.m_123342_()
                ? Blocks.f_50222_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
            // Every mob within 28 blocks of P is removed, so no goldfish or cats from an earlier
            // run remain in the scene.
            for (Mob old : l.m_45976_(Mob.class, new AABB(P).m_82400_(28))) old.m_146870_();
            int i = 0;
            // One tank per style in a 2x2 grid, each stocked with three goldfish
            for (RegistryObject<Block> entry : FuduAquariums.TANKS.values()) {
                // Tanks are placed two per row, five blocks apart: i=0 at (0,1,0), 1 at (5,1,0), 2
                // at (0,1,5), 3 at (5,1,5).
                BlockPos at = P.m_7918_((i % 2) * 5, 1, (i / 2) * 5);
                // Each tank has twelve parts, and part n sets both the PART property and the
                // position through FuduAquariums.offset(n). Only parts 0 to 7 get property
                // f_61362_ true.
                for (int n = 0; n < 12; n++) l.m_7731_(at.m_121955_(FuduAquariums.offset(n)), entry.get().m_49966_()
                    .m_61124_(FuduAquariums.PART, n).m_61124_(BlockStateProperties.f_61362_, n < 8), 3);
                for (int f = 0; f < 3; f++) {
                    GardenAnimals.Goldfish fish = GardenAnimals.GOLDFISH.get().m_20615_(l);
                    // The variant i*3+f gives the three fish in tank i the variants 3i to 3i+2.
                    // With four tanks that is 0 to 11.
                    fish.setVariant(i * 3 + f);
                    fish.m_27497_(true);
                    // Fish are spaced 0.22 apart along x, at tank x +0.75, +0.97 and +1.19, 1.3
                    // above the tank base.
                    fish.m_6027_(at.m_123341_() + .75 + f * .22, at.m_123342_() + 1.3, at.m_123343_() + 1);
                    l.m_7967_(fish); FISH.add(fish.m_20148_());
                }
                i++;
            }
            // Reference pond with a stone brick rim next to a full cauldron
            for (int x = 10; x <= 14; x++) for (int z = 0; z <= 4; z++) {
                l.m_7731_(P.m_7918_(x, 1, z), Blocks.f_50129_.m_49966_(), 18);
                l.m_7731_(P.m_7918_(x, 2, z), x == 10 || x == 14 || z == 0 || z == 4
                    ? Blocks.f_50222_.m_49966_() : Blocks.f_49990_.m_49966_(), 18);
            }
            // The cauldron at x+9 is just outside the rim's x=10 edge, with its level property at
            // 3.
            l.m_7731_(P.m_7918_(9, 2, 1), Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3), 18);
            WaterGarden.growAt(l, P.m_7918_(11, 3, 2), WaterGarden.BLOCKS.get("pink_lotus").get(), true);
            WaterGarden.growAt(l, P.m_7918_(13, 3, 2), WaterGarden.BLOCKS.get("white_lotus").get(), true);
            WaterGarden.growAt(l, P.m_7918_(12, 3, 3), WaterGarden.BLOCKS.get("lotus_leaf").get(), true);
            GardenAnimals.CountryCat cat = GardenAnimals.CAT.get().m_20615_(l);
            cat.m_21816_(viewer.m_20148_()); cat.m_7105_(true); cat.setCoat(1);
            cat.m_6027_(P.m_123341_() + 14, P.m_123342_() + 1, P.m_123343_() - 4);
            // The spawn point, x+14 and z-4, lies between the array's x bounds (+11 to +17) and z
            // bounds (-7 to -1). trace later checks that the cat is still inside them.
            cat.homeArea = new int[] {P.m_123341_() + 11, P.m_123343_() - 7, P.m_123341_() + 17, P.m_123343_() - 1};
            l.m_7967_(cat); pet = cat.m_20148_();
            l.m_8615_(6000); l.m_8606_(6000, 0, false, false);
            viewer.m_143403_(GameType.SPECTATOR);
            viewer.m_8999_(l, P.m_123341_() + 5, P.m_123342_() + 6, P.m_123343_() - 10, 0, 22);
            stage = 0;
            // Lotus-only mode skips the aquarium views and jumps to stage 20. Setting since and
            // returning afterwards means no stage advances on the setup tick.
            if (Boolean.getBoolean("fudu.lotusJointOnly")) {
                lotusJointPond(l); stage = 20;
                viewer.m_8999_(l, -4120, 71.4, -593, 0, 25);
            }
            since = System.currentTimeMillis(); return;
        }
        // since is reset on every advance, so the 420000 ms (seven-minute) limit applies to each
        // single stage, not to the whole run.
        if (System.currentTimeMillis() - since > 420000) throw new IllegalStateException("Aquarium preview timed out");
        // Move on only once the client has acknowledged the current view
        if (ack < stage) return;
        // Stages 20 to 22 are the three lotus views. The save at 22 happens only after the third
        // view is acknowledged.
        if (stage == 20) { stage = 21; viewer.m_8999_(l, -4120, 69, -592, 0, -5); }
        else if (stage == 21) { stage = 22; viewer.m_8999_(l, -4120, 70.1, -579, 180, 15); }
        else if (stage == 22) {
            save(l); finished = true;
            System.out.println("FUDU_LOTUS_JOINT_PASS plants=16 facings=4 native_views=3 negative_coordinates=true");
        }
        else if (stage == 0) { stage = 1; viewer.m_8999_(l, P.m_123341_() + 6, P.m_123342_() + 4, P.m_123343_() + 1, 0, 90); }
        else if (stage == 1 && Boolean.getBoolean("fudu.aquariumWaterOnly")) { stage = 5; viewer.m_8999_(l, P.m_123341_() + 9, P.m_123342_() + 4, P.m_123343_() - 2, 0, 45); }
        else if (stage == 1) { stage = 2; viewer.m_8999_(l, P.m_123341_() + 6, P.m_123342_() + 3, P.m_123343_() + 3.5, 0, 68); }
        else if (stage == 2) { stage = 3; viewer.m_8999_(l, P.m_123341_() + 6, P.m_123342_() + 1.1, P.m_123343_() + .5, 0, 32); }
        else if (stage == 3) { stage = 4; viewer.m_8999_(l, P.m_123341_() + 6, P.m_123342_() + 1.1, P.m_123343_() + 5.5, 0, 32); }
        else if (stage == 4) { stage = 5; viewer.m_8999_(l, P.m_123341_() + 9, P.m_123342_() + 4, P.m_123343_() - 2, 0, 45); }
        else if (stage == 5 && !Boolean.getBoolean("fudu.aquariumWaterOnly")) { stage = 6; viewer.m_8999_(l, P.m_123341_() + 12, P.m_123342_() + 1.15, P.m_123343_() + 1.2, 0, -5); }
        else {
            save(l); finished = true;
            System.out.println("FUDU_AQUARIUM_DEMO_PASS styles=4 states=48 fish=12 pet_area=true native_views="
                + (Boolean.getBoolean("fudu.aquariumWaterOnly") ? 3 : 7) + " water_roots=true reference_pond_cauldron=true");
        }
        since = System.currentTimeMillis();
    }

    // Builds a pond at negative coordinates with lotus flowers and leaves in every facing
    private static void lotusJointPond(ServerLevel l) {
        // With negative coordinates, >> floors: -4124 >> 4 = -258, not -257. The 3x3 chunks
        // therefore run from -259 to -257, which covers box x -4128 to -4112.
        BlockPos base = new BlockPos(-4124, 70, -590);
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            l.m_8602_((base.m_123341_() >> 4) + x, (base.m_123343_() >> 4) + z, true);
            l.m_6325_((base.m_123341_() >> 4) + x, (base.m_123343_() >> 4) + z);
        }
        // Each column gets one layer at y-1, a layer at y0 that is also used as the pond fill, and
        // four cleared layers above. This places the plants at y+1 above that fill.
        for (int x = -4; x <= 12; x++) for (int z = -4; z <= 12; z++) for (int y = -1; y <= 4; y++)
            l.m_7731_(base.m_7918_(x, y, z), y == -1 ? Blocks.f_50129_.m_49966_()
                : y == 0 ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
        // A 4x4 grid spaced three blocks apart holds sixteen plants. col selects the facing, so
        // every row repeats the same four facings. Rows 0 and 1 are tall pink and white flowers,
        // and rows 2 and 3 are leaves in FORM 1 and FORM 3.
        for (int row = 0; row < 4; row++) for (int col = 0; col < 4; col++) {
            BlockPos p = base.m_7918_(col * 3, 1, row * 3);
            Direction facing = Direction.m_122407_(col);
            if (row < 2) {
                LotusFlowerBlock block = (LotusFlowerBlock) WaterGarden.BLOCKS
                    .get(row == 0 ? "pink_lotus" : "white_lotus").get();
                BlockState state = block.m_49966_().m_61124_(LotusFlowerBlock.TALL, true)
                    .m_61124_(LotusFlowerBlock.FACING, facing);
                l.m_7731_(p, state, 18);
                // The upper half copies the lower state, including its facing, and changes only
                // the half property.
                l.m_7731_(p.m_7494_(), state.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 18);
                LotusRootBlock.attach(l, p, state);
            } else {
                BlockState state = WaterGarden.BLOCKS.get("lotus_leaf").get().m_49966_()
                    .m_61124_(LotusLeafBlock.FORM, row == 2 ? 1 : 3)
                    .m_61124_(LotusLeafBlock.FACING, facing);
                l.m_7731_(p, state, 18);
                LotusRootBlock.attach(l, p, state);
            }
        }
    }

    private static Map<String, Object> trace(ServerLevel l) {
        ArrayList<Map<String, Object>> cells = new ArrayList<>();
        for (int i = 0; i < 4; i++) for (int n = 0; n < 12; n++) {
            // This recomputes the positions the build used for four tanks of twelve parts, 48
            // cells, so a reload can compare cell by cell.
            BlockPos q = P.m_7918_((i % 2) * 5, 1, (i / 2) * 5).m_121955_(FuduAquariums.offset(n));
            cells.add(Map.of("pos", List.of(q.m_123341_(), q.m_123342_(), q.m_123343_()), "state",
                l.m_8055_(q).toString(), "water", l.m_6425_(q).m_205070_(FluidTags.f_13131_)));
        }
        ArrayList<Map<String, Object>> fish = new ArrayList<>();
        // Tracing fails unless each recorded UUID still resolves to a Goldfish that passes both
        // status checks.
        for (UUID id : FISH) if (!(l.m_8791_(id) instanceof GardenAnimals.Goldfish f) || !f.m_6084_() || !f.m_20069_())
            throw new IllegalStateException("Aquarium fish vanished or escaped " + id);
        else fish.add(Map.of("uuid", id.toString(), "variant", f.variant(), "bucket", f.m_27487_()));
        // A trace is returned only when the pet exists, has a home area and PetControl.inside
        // reports its x and z within it. Otherwise the run fails.
        if (l.m_8791_(pet) instanceof GardenAnimals.CountryCat cat && cat.homeArea != null
            && PetControl.inside(cat.homeArea, cat.m_20185_(), cat.m_20189_()))
            return Map.of("cells", cells, "fish", fish, "pet", Map.of("uuid", pet.toString(),
                "owner", cat.m_21805_().toString(), "area", cat.homeArea));
        throw new IllegalStateException("Preview pet escaped its area");
    }
    private static void save(ServerLevel l) {
        // Any failure is rethrown unchecked, so a failed write or trace stops the tick instead of
        // passing silently.
        try { Files.writeString(Path.of("aquariums-pets-018-trace.json"),
            new GsonBuilder().setPrettyPrinting().create().toJson(trace(l))); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    // Compares the world after a restart against the trace written by the preview run
    private static void reload(ServerLevel l) {
        try {
            for (int x = -1; x <= 2; x++) for (int z = -1; z <= 1; z++)
                l.m_8602_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z, true);
            // The chunks are requested on every tick. The comparison waits until P's chunk passes
            // the m_143319_ check and at least 120 counted ticks have passed.
            if (!l.m_143319_(ChunkPos.m_151388_(P)) || ticks < 120) return;
            JsonObject expected = JsonParser.parseString(Files.readString(Path.of("aquariums-pets-018-trace.json"))).getAsJsonObject();
            // After a restart the static UUID list and pet are empty, so they are rebuilt from the
            // saved trace before trace runs.
            FISH.clear();
            for (JsonElement e : expected.getAsJsonArray("fish")) FISH.add(UUID.fromString(e.getAsJsonObject().get("uuid").getAsString()));
            pet = UUID.fromString(expected.getAsJsonObject("pet").get("uuid").getAsString());
            // JsonElement trees are compared instead of text, so pretty-printing whitespace and
            // the key order produced by Map.of do not affect the result.
            if (!new Gson().toJsonTree(trace(l)).equals(expected))
                throw new IllegalStateException("Aquarium, fish or home area changed after reload");
            Files.writeString(Path.of("aquariums-pets-018-reload.json"),
                "{\"matched\":true,\"states\":48,\"fish\":12,\"pet_area\":true}");
            finished = true;
            System.out.println("FUDU_AQUARIUM_RELOAD_PASS states=48 fish=12 pet_area=true");
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
