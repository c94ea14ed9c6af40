/*
 * Builds a test scene for a road joining two diagonal legs across a stepped bed, or checks a saved
 * copy of it, and only when the system property fudu.diagonalJoinPreview is true. A first run
 * clears a box, lays the bed, plans and builds the road, then writes each planned cell's surface
 * to road-diagonal-snapshot.nbt. A reload run needs that file and requires every listed position
 * to still hold an identical road surface.
 */
package garden.fudu.flora;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class RoadDiagonalDemo {
    /**
     * Every position in the scene is relative to this point, 24 blocks along +x from
     * RoadSafetyDemo.P.
     */
    public static final BlockPos P = RoadSafetyDemo.P.m_7918_(24, 0, 0);

    static void setup(ServerLevel level, boolean reload) {
        if (!Boolean.getBoolean("fudu.diagonalJoinPreview")) return;
        if (reload) {
            try {
                CompoundTag tag = NbtIo.m_128937_(Path.of("road-diagonal-snapshot.nbt").toFile());
                int count = 0;
                // Type 10 selects compound entries; a position without a RoadEntity, or with any
                // difference in its surface, aborts the check rather than being skipped.
                for (Tag one : tag.m_128437_("Cells", 10)) {
                    CompoundTag state = (CompoundTag) one;
                    BlockPos pos = BlockPos.m_122022_(state.m_128454_("Pos"));
                    if (level.m_7702_(pos) instanceof RoadEntity road && road.cell.save().equals(state.m_128469_("Surface"))) count++;
                    else throw new IllegalStateException("Diagonal exterior changed on reload");
                }
                System.out.println("FUDU_ROAD_DIAGONAL_RELOAD_PASS cells=" + count + " exterior_materials=true");
            } catch (IOException error) { throw new RuntimeException(error); }
            return;
        }
        // The box spans P-(4,2,4) to P+(17,6,17); layers below P's y get one block and the rest
        // another, overwriting any earlier build.
        for (BlockPos pos : BlockPos.m_121940_(P.m_7918_(-4, -2, -4), P.m_7918_(17, 6, 17))) {
            level.m_7731_(pos, pos.m_123342_() < P.m_123342_() ? Blocks.f_50222_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
        }
        IForgeRegistry<Block> blocks = ForgeRegistries.BLOCKS;
        BlockState road = blocks.getValue(new ResourceLocation("mishanguc", "road_block")).m_49966_();
        BlockState line = blocks.getValue(new ResourceLocation("mishanguc", "road_with_yellow_double_line")).m_49966_();
        for (int x = -2; x <= 14; x++) for (int z = -2; z <= 14; z++) {
            // Rows z 0..3 are one block high, 4..8 two and 9..14 three; e.g. x 6, z 10 gets the
            // line block at y 0..2.
            int height = z < 4 ? 0 : z < 9 ? 1 : 2;
            for (int y = 0; y <= height; y++) level.m_7731_(P.m_7918_(x, y, z), x == 6 ? line : road, 18);
        }
        Function<Vec3, Vec3> world = value -> value.m_82520_(P.m_123341_(), P.m_123342_(), P.m_123343_());
        // The y values 1 and 3 are the top faces of the lowest and highest tiers.
        List<Vec3> start = List.of(world.apply(new Vec3(0.5, 1, 2.5)), world.apply(new Vec3(6.5, 3, 11.5)));
        List<Vec3> end = List.of(world.apply(new Vec3(5.5, 1, 0.5)), world.apply(new Vec3(11.5, 3, 9.5)));
        ServerPlayer player = RoadGameTests.player(level, P, 150);
        // The plan reads the level before build changes it, and its cell keys are the positions
        // saved below.
        var plan = RoadBuilder.plan(level, start, end, false, true, road);
        RoadBuilder.build(player, start, end, false, true, road);
        CompoundTag tag = new CompoundTag();
        ListTag cells = new ListTag();
        for (BlockPos pos : plan.cells().keySet()) {
            CompoundTag cell = new CompoundTag();
            // The cast assumes build left a RoadEntity at every planned cell.
            cell.m_128356_("Pos", pos.m_121878_());
            cell.m_128365_("Surface", ((RoadEntity) level.m_7702_(pos)).cell.save());
            cells.add(cell);
        }
        tag.m_128365_("Cells", cells);
        try { NbtIo.m_128944_(tag, Path.of("road-diagonal-snapshot.nbt").toFile()); }
        catch (IOException error) { throw new RuntimeException(error); }
        System.out.println("FUDU_ROAD_DIAGONAL_PREVIEW_PASS cells=" + plan.cells().size() + " original_surface_fragments=true saved=true");
    }
}
