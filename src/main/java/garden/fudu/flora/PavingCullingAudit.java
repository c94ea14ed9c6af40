/*
 * Self-check for paver road rendering. It builds synthetic road cells for each listed paver style
 * and asserts that RoadBakedModel keeps face counts within budget, returns cached meshes, and
 * keeps UVs inside their sprites. Any failed check throws IllegalStateException and ends the run.
 * A full pass writes a one-line summary to paving-culling-audit.txt in the working directory and
 * also prints it. Every listed id must be registered with its _pavers, _paver_slab and
 * _paver_board blocks, because the registry results are used without a null check.
 */
package garden.fudu.flora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class PavingCullingAudit {
    public static void run() {
        int states = 0, cells = 0, quads = 0;
        for (String id : List.of("tansa_sand", "tansa_cream", "tansa_white", "tansa_gray", "tansa_charcoal", "tansa_red", "tansa_blue", "tansa_green", "spanish_terracotta", "spanish_ochre", "spanish_gray", "spanish_charcoal", "fudu_meander", "begonia_lattice", "red_herringbone", "gray_white_terrazzo")) {
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("fudu_flora", id + "_pavers"));
            // Covers every possible state of the pavers block.
            for (BlockState state : block.m_49965_().m_61056_()) {
                for (Direction dir : Direction.values()) {
                    List<BakedQuad> source = RoadBakedModel.sources(state, dir);
                    // Each state must give exactly one source quad per direction.
                    require(source.size() == 1, "Paving repeats layers: " + state + " " + dir);
                    validate(source);
                }
                states++;
                // A flat full cell may use at most 6 faces with one upward face; a ramp may use up
                // to 80 faces with 16 upward faces, one per column height.
                for (boolean ramp : List.of(false, true)) {
                    RoadCell cell = cell(state, ramp);
                    List<BakedQuad> mesh = RoadBakedModel.mesh(cell);
                    // The identity comparison requires the second call to return the same list
                    // instance, which shows that meshes are cached per cell.
                    require(mesh == RoadBakedModel.mesh(cell), "Road cache rebuilt");
                    require(mesh.size() <= (ramp ? 80 : 6), "Road face budget exceeded: " + mesh.size());
                    require(mesh.stream().filter(q -> q.m_111306_() == Direction.UP).count() == (ramp ? 16 : 1), "Road top coverage changed");
                    validate(mesh);
                    cells++;
                    quads += mesh.size();
                }
            }
            // Slab and board blocks are checked only in their default state as ramps, and their
            // quads are not added to the quads total.
            for (String suffix : List.of("_paver_slab", "_paver_board")) {
                BlockState state = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("fudu_flora", id + suffix)).m_49966_();
                List<BakedQuad> mesh = RoadBakedModel.mesh(cell(state, true));
                require(mesh.size() <= 80, "Slab/board road layer multiplication");
                validate(mesh);
                cells++;
            }
        }

        BlockState full = Blocks.f_50069_.m_49966_();
        ArrayList<BitSet> masks = new ArrayList<>();
        for (Direction d : Direction.values()) {
            // Each direction gets a 256-bit mask with all bits set except for UP; the list is
            // built in Direction.values() order, so index by ordinal matches the later UP lookup.
            BitSet mask = new BitSet(256);
            if (d != Direction.UP) mask.set(0, 256);
            masks.add(mask);
        }
        List<BakedQuad> buried = RoadBakedModel.mesh(cell(full, false), new RoadBakedModel.Boundary(List.copyOf(masks)));
        // With only the top face exposed, the mesh must reduce to the single upward quad.
        require(buried.size() == 1 && buried.get(0).m_111306_() == Direction.UP, "Buried road retained internal fins or bottom");
        // Masking UP as well must leave nothing to draw.
        masks.get(Direction.UP.ordinal()).set(0, 256);
        require(RoadBakedModel.mesh(cell(full, false), new RoadBakedModel.Boundary(List.copyOf(masks))).isEmpty(), "Fully buried road still draws");

        // Only states, cells and quads are measured; the other fields are fixed text restating the
        // checks, and quads counts only pavers cells.
        String result = "PAVING_CULLING_PASS states=" + states + " cells=" + cells + " full_cube_faces=6 ramp_faces_max=80 uv_in_bounds=true cache_reused=true quads=" + quads;
        try { Files.writeString(Path.of("paving-culling-audit.txt"), result); } catch (Exception ex) { throw new RuntimeException(ex); }
        System.out.println(result);
    }

    /**
     * Builds 256 columns indexed z * 16 + x, all from height 0 and of the same material; the top
     * is 16 for a full cell, or x + 1 for a ramp, so column x = 0 is 1 tall and x = 15 is 16.
     */
    private static RoadCell cell(BlockState state, boolean ramp) {
        byte[] low = new byte[256], high = new byte[256];
        BlockState[] material = new BlockState[256];
        Arrays.fill(material, state);
        for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) high[z * 16 + x] = (byte) (ramp ? x + 1 : 16);
        return new RoadCell(low, high, material);
    }

    private static void validate(List<BakedQuad> mesh) {
        for (BakedQuad q : mesh) {
            int[] raw = q.m_111303_();
            // Stride is the number of ints per vertex; u and v are read as float bits at offsets 4
            // and 5 of each of the four vertices, and are checked against the sprite bounds with a
            // 1e-5 tolerance.
            int stride = raw.length / 4;
            TextureAtlasSprite sprite = q.m_173410_();
            for (int i = 0; i < 4; i++) {
                float u = Float.intBitsToFloat(raw[i * stride + 4]);
                float v = Float.intBitsToFloat(raw[i * stride + 5]);
                require(Float.isFinite(u) && Float.isFinite(v) && u >= sprite.m_118409_() - 1e-5 && u <= sprite.m_118410_() + 1e-5 && v >= sprite.m_118411_() - 1e-5 && v <= sprite.m_118412_() + 1e-5, "UV outside texture: " + sprite.m_245424_().m_246162_());
            }
        }
    }

    private static void require(boolean ok, String message) {
        if (!ok) throw new IllegalStateException(message);
    }
}
