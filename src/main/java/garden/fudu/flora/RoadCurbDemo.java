/*
 * Builds a fitted-curb road scene from the JSON fixture named by the fudu.curbFitFixture property,
 * runs the road builder between edge points sampled from the fixture rows, and checks the result.
 * It checks that the sidewalk is untouched, that every surveyed column is fully covered with its
 * original material, and that every soil pocket is filled. A passing build writes its road cells
 * and sidewalk states to road-curb-snapshot.nbt. A later call with reload set reads that file and
 * checks that the world still matches. setup fills the shared LEFT and RIGHT lists that camera
 * later puts on the tool.
 */
package garden.fudu.flora;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class RoadCurbDemo {
    /**
     * The origin sits 24 blocks along x from RoadSafetyDemo.P at the same height, and every scene
     * offset below is relative to it.
     */
    public static final BlockPos P = RoadSafetyDemo.P.m_7918_(24, 0, 0);
    /**
     * These hold edge points taken from fixture rows 0, 3, 7 and 11. Only the build path of setup
     * appends to them, and camera reads them.
     */
    private static final List<Vec3> LEFT = new ArrayList<>();
    private static final List<Vec3> RIGHT = new ArrayList<>();
    /**
     * Parses the text with the property's own parser, so the parsed value has the property's type;
     * a value the property does not accept makes orElseThrow throw.
     */
    private static <T extends Comparable<T>> BlockState property(BlockState state, Property<T> key, String value) {
        return key.m_6215_(value).map(found -> state.m_61124_(key, found)).orElseThrow();
    }
    public static void setup(ServerLevel level, boolean reload) {
        // Without the property, both the build and the reload path do nothing.
        String fixture = System.getProperty("fudu.curbFitFixture");
        if (fixture == null) return;
        if (reload) {
            try {
                // Reads the snapshot written at the end of the build path; a missing or unreadable
                // file surfaces as a RuntimeException.
                CompoundTag root = NbtIo.m_128937_(Path.of("road-curb-snapshot.nbt").toFile());
                int cells = 0, walls = 0;
                // List type 10 is the NBT compound type. A cell counts only if its position still
                // holds a RoadEntity whose saved surface equals the stored one, and any mismatch
                // aborts the check.
                for (Tag row : root.m_128437_("Cells", 10)) {
                    CompoundTag tag = (CompoundTag) row;
                    BlockPos pos = BlockPos.m_122022_(tag.m_128454_("Pos"));
                    if (level.m_7702_(pos) instanceof RoadEntity entity && entity.cell.save().equals(tag.m_128469_("Surface"))) cells++;
                    else throw new IllegalStateException("Fitted curb road changed after reload");
                }
                for (Tag row : root.m_128437_("Sidewalk", 10)) {
                    CompoundTag tag = (CompoundTag) row;
                    BlockPos pos = BlockPos.m_122022_(tag.m_128454_("Pos"));
                    // Rebuilds the stored block state through the level's block registry so it can
                    // be compared with the live state.
                    BlockState state = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), tag.m_128469_("State"));
                    if (!level.m_8055_(pos).equals(state)) throw new IllegalStateException("Sidewalk changed after reload");
                    walls++;
                }
                System.out.println("FUDU_ROAD_CURB_NATIVE_RELOAD_PASS cells=" + cells + " sidewalk=" + walls + " markings=true");
                return;
            } catch (IOException failure) { throw new RuntimeException(failure); }
        }
        try {
            JsonArray input = JsonParser.parseString(Files.readString(Path.of(fixture))).getAsJsonArray();
            TreeMap<Integer, List<Integer>> rows = new TreeMap<>();
            LinkedHashMap<Long, BlockState> expected = new LinkedHashMap<>();
            // Resets the working box from P-(3,2,3) to P+(20,7,17), with one block below P's
            // height and another at or above it, so every build starts from the same terrain.
            for (BlockPos empty : BlockPos.m_121940_(P.m_7918_(-3, -2, -3), P.m_7918_(20, 7, 17))) {
                level.m_7731_(empty, empty.m_123342_() < P.m_123342_() ? Blocks.f_50222_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
            }
            for (JsonElement value : input) {
                JsonObject cell = value.getAsJsonObject();
                // Fixed offsets turn fixture coordinates into x and z offsets from P.
                int x = cell.get("x").getAsInt() - 1120;
                int z = cell.get("z").getAsInt() + 412;
                BlockState material = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(cell.get("block").getAsString())).m_49966_();
                for (Map.Entry<String, JsonElement> item : cell.getAsJsonObject("properties").entrySet()) {
                    material = property(material, material.m_60734_().m_49965_().m_61081_(item.getKey()), item.getValue().getAsString());
                }
                // Column height grows one block every four rows: z=9 gives z/4=2, so blocks are
                // placed at y 0, 1 and 2.
                for (int y = 0; y <= z / 4; y++) level.m_7731_(P.m_7918_(x, y, z), material, 18);
                // The TreeMap keeps rows in ascending z. Expected is keyed by world column, so a
                // duplicate x,z in the fixture keeps only the last material.
                rows.computeIfAbsent(z, key -> new ArrayList<>()).add(x);
                expected.put(RoadFootprint.key(P.m_123341_() + x, P.m_123343_() + z), material);
            }
            LinkedHashMap<BlockPos, BlockState> sidewalk = new LinkedHashMap<>();
            ArrayList<BlockPos> gaps = new ArrayList<>();
            for (Map.Entry<Integer, List<Integer>> item : rows.entrySet()) {
                int z = item.getKey();
                // The row's outermost fixture cells mark where the curbs start.
                int left = Collections.min(item.getValue()), right = Collections.max(item.getValue());
                // Every third row leaves a dirt pocket between the road and the left curb.
                int gap = z % 3 == 1 ? 1 : 0;
                if (gap > 0) {
                    // Only the x and z of this position are used later, to find the pocket column.
                    BlockPos support = P.m_7918_(left - 1, z / 4, z);
                    for (int y = 0; y <= z / 4; y++) level.m_7731_(P.m_7918_(left - 1, y, z), Blocks.f_50493_.m_49966_(), 18);
                    gaps.add(support);
                }
                // Two curb columns go on each side, pushed one further out on pocket rows. For z=4
                // with left=5, the pocket is at x=4 and the curbs at x=3 and x=2.
                for (int x : new int[]{left - gap - 1, left - gap - 2, right + 1, right + 2}) for (int y = 0; y <= z / 4; y++) {
                    BlockPos pos = P.m_7918_(x, y, z);
                    level.m_7731_(pos, Blocks.f_50076_.m_49966_(), 18);
                    // Records the state the level actually holds after placement, which is what
                    // the later comparisons use.
                    sidewalk.put(pos, level.m_8055_(pos));
                }
            }
            // These four rows must exist in the fixture, or rows.get returns null and
            // Collections.min fails. Point height rises linearly with z, from P.y+1 at z=0 to
            // P.y+3.5 at z=11, and the +0.5 centres each point in its block.
            for (int z : new int[]{0, 3, 7, 11}) {
                List<Integer> xs = rows.get(z);
                LEFT.add(new Vec3(P.m_123341_() + Collections.min(xs) + 0.5, P.m_123342_() + 1 + z * 2.5 / 11.0, P.m_123343_() + z + 0.5));
                RIGHT.add(new Vec3(P.m_123341_() + Collections.max(xs) + 0.5, P.m_123342_() + 1 + z * 2.5 / 11.0, P.m_123343_() + z + 0.5));
            }
            BlockState road = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mishanguc", "road_block")).m_49966_();
            ServerPlayer player = RoadGameTests.player(level, P, 180);
            // The plan is computed with the same arguments as the build, so that its cell set can
            // be snapshotted afterwards.
            RoadBuilder.Plan planned = RoadBuilder.plan(level, LEFT, RIGHT, true, true, road);
            RoadBuilder.build(player, LEFT, RIGHT, true, true, road);
            for (Map.Entry<BlockPos, BlockState> wall : sidewalk.entrySet()) if (!level.m_8055_(wall.getKey()).equals(wall.getValue())) throw new IllegalStateException("Fitted curve moved the sidewalk");
            // Every surveyed column must be fully covered and keep its original material.
            for (Map.Entry<Long, BlockState> source : expected.entrySet()) {
                // Decodes the key as x in the high 32 bits and z in the low 32 bits.
                int x = (int) (source.getKey() >> 32), z = source.getKey().intValue();
                int columns = 0;
                // Each block column has 16 by 16 sub-columns, and each is scanned in the six block
                // layers above P. A sub-column counts once when any layer has positive thickness
                // there, and every such layer must carry the fixture material, so all 256 must
                // count.
                for (int localX = 0; localX < 16; localX++) for (int localZ = 0; localZ < 16; localZ++) {
                    boolean exposed = false;
                    for (int y = 0; y <= 5; y++) if (level.m_7702_(new BlockPos(x, P.m_123342_() + y, z)) instanceof RoadEntity cell && cell.cell.high(localX, localZ) > cell.cell.low(localX, localZ)) {
                        if (!cell.cell.material(localX, localZ).equals(source.getValue())) throw new IllegalStateException("Original yellow line moved");
                        exposed = true;
                    }
                    if (exposed) columns++;
                }
                if (columns != 256) throw new IllegalStateException("Fitted curve missed an original road column: " + x + "," + z + " columns=" + columns);
            }
            for (BlockPos pocket : gaps) {
                boolean filled = false;
                // A pocket counts as filled when any layer in its column has a road surface above
                // zero at the centre sub-column (8,8).
                for (int y = 0; y <= 5; y++) if (level.m_7702_(new BlockPos(pocket.m_123341_(), P.m_123342_() + y, pocket.m_123343_())) instanceof RoadEntity cell && cell.cell.high(8, 8) > 0) filled = true;
                if (!filled) throw new IllegalStateException("Soil pocket remains beside curb");
            }
            CompoundTag root = new CompoundTag();
            ListTag cells = new ListTag();
            // The cast assumes every planned position holds a RoadEntity after the build.
            for (BlockPos pos : planned.cells().keySet()) {
                CompoundTag row = new CompoundTag();
                row.m_128356_("Pos", pos.m_121878_());
                row.m_128365_("Surface", ((RoadEntity) level.m_7702_(pos)).cell.save());
                cells.add(row);
            }
            root.m_128365_("Cells", cells);
            ListTag wall = new ListTag();
            sidewalk.forEach((pos, state) -> {
                CompoundTag row = new CompoundTag();
                row.m_128356_("Pos", pos.m_121878_());
                row.m_128365_("State", NbtUtils.m_129202_(state));
                wall.add(row);
            });
            root.m_128365_("Sidewalk", wall);
            NbtIo.m_128944_(root, Path.of("road-curb-snapshot.nbt").toFile());
            System.out.println("FUDU_ROAD_CURB_NATIVE_PASS surveyed_road_columns=" + expected.size() + " soil_pockets=" + gaps.size() + " sidewalk=" + sidewalk.size() + " full_coverage=true marking_states=true cells=" + planned.cells().size());
        } catch (IOException failure) { throw new RuntimeException(failure); }
    }
    /**
     * Gives the player the road tool preloaded with the fitted edges and the road block as
     * material, then places the player above and in front of the scene.
     */
    static void camera(ServerPlayer player) {
        ItemStack tool = new ItemStack(RoadRamps.TOOL.get());
        RoadTool.edges(tool.m_41784_(), LEFT, RIGHT);
        tool.m_41784_().m_128365_("Material", NbtUtils.m_129202_(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mishanguc", "road_block")).m_49966_()));
        player.m_21008_(InteractionHand.MAIN_HAND, tool);
        // The view is at P+(9,15,-8), with yaw 0 and pitch 50.
        player.m_8999_(player.m_284548_(), P.m_123341_() + 9, P.m_123342_() + 15, P.m_123343_() - 8, 0, 50);
    }
}
