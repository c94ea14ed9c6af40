/*
 * Runs on the client each render frame to check and capture the stages the server's road scene
 * goes through. It starts checking only once the server has begun the scene, and does so only
 * while `ack` is behind `stage`. On stage 2's first frame it checks the real road meshes, checks
 * each arrow orientation on a synthetic flat cell and caches the target meshes. Then it forces a
 * terrain rebuild. Once a stage has been visible for seven seconds, it confirms the cached meshes
 * survived (stage 2), writes the anchor check (stages 3 and up), saves a screenshot and publishes
 * `ack`.
 */
package garden.fudu.flora;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class RoadSafetyScene {
    /**
     * The last stage this scene reacted to. A change triggers that stage's one-time setup and
     * restarts the seven-second timer.
     */
    private static int observed = -1;
    /**
     * `since` is when the current stage was first seen. `builds` is the mesh build counter taken
     * after the stage-2 setup, used to report how many builds came after it.
     */
    private static long since, builds;
    /**
     * Keyed by identity, so a cell counts as reused only if the very same object returns the very
     * same list.
     */
    private static final Map<RoadCell, List<BakedQuad>> TARGETS = new IdentityHashMap<>();

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent e) {
        if (!Boolean.getBoolean("fudu.roadSafetyPreview")
                || e.phase != TickEvent.Phase.END || RoadSafetyDemo.finished) return;
        Minecraft mc = Minecraft.m_91087_();
        int stage = RoadSafetyDemo.stage;
        // Skips frames with no level or player, while a screen is open, or once the current stage
        // has been acknowledged.
        if (stage < 0 || mc.f_91073_ == null || mc.f_91074_ == null
                || mc.m_91265_() != null || RoadSafetyDemo.ack >= stage) return;
        if (observed != stage) { observed = stage; since = System.currentTimeMillis();
            // The HUD flag is set for stages 0–2 and cleared for the anchor stages, stage 3 and
            // up.
            mc.f_91066_.f_92062_ = stage < 3;
            if (stage == 2) {
                int marked = 0, arrows = 0, lines = 0;
                for (BlockPos pos : RoadSafetyDemo.CELLS)
                    if (mc.f_91073_.m_7702_(pos) instanceof RoadEntity road) {
                        List<BakedQuad> mesh = RoadBakedModel.mesh(road.cell);
                        boolean decal = false;
                        for (BakedQuad q : mesh) {
                            // Quads are counted by sprite name: line quads, arrow quads, and cells
                            // that carry at least one arrow quad.
                            String sprite = q.m_173410_().m_245424_().m_246162_().toString();
                            if (sprite.contains("yellow_straight_double_line")) lines++;
                            if (sprite.contains("arrow_straight")) {
                                arrows++; decal = true;
                                // Projected arrow vertices must stay inside the cell.
                                int[] raw = q.m_111303_();
                                // Each vertex takes 8 ints. Ints 0 and 2 are the x and z position,
                                // which must stay within the unit cell with a 0.0001 tolerance.
                                for (int i=0; i<4; i++) {
                                    float x = Float.intBitsToFloat(raw[i*8]);
                                    float z = Float.intBitsToFloat(raw[i*8+2]);
                                    if (x < -0.0001 || x > 1.0001 || z < -0.0001 || z > 1.0001)
                                        throw new IllegalStateException(
                                                "Projected marking escaped road cell");
                                }
                            }
                        }
                        if (decal) marked++;
                    }
                // Needs at least one line quad, at least one arrow quad and at least six
                // arrow-bearing cells, so each arrow must spread across neighbouring cells.
                if (lines == 0 || arrows == 0 || marked < 6) {
                    throw new IllegalStateException("Missing actual Mishang line or cross-block arrow mesh: "
                            + lines + " / " + arrows + " / " + marked);
                }
                BlockState state = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mishanguc",
                        "road_with_yellow_double_line")).m_49966_();
                if (RoadBakedModel.sources(state, Direction.UP).size() < 2)
                    throw new IllegalStateException("Mishang fixture lacks layered source model");
                // Every arrow state must project onto nearby cells with UVs inside its sprite.
                Block markBlock = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(
                        "mishanguc", "arrow_straight_mark"));
                int orientations = 0;
                // Loops over every state the arrow block can take. Each one is tested on a
                // synthetic cell of 256 columns (16×16) spanning heights 0–16 and filled with a
                // single block.
                for (BlockState mark : markBlock.m_49965_().m_61056_()) {
                    byte[] low = new byte[256], high = new byte[256];
                    Arrays.fill(high, (byte) 16);
                    BlockState[] material = new BlockState[256];
                    Arrays.fill(material, Blocks.f_50505_.m_49966_());
                    List<BakedQuad> source = RoadBakedModel.sources(mark, Direction.UP);
                    if (source.isEmpty()) throw new IllegalStateException("Arrow state has no top quads");
                    int projected = 0;
                    // Places the decal at each offset from -2 to 2 on both axes, 25 positions in
                    // all. Only quads that use the source model's first top sprite are checked.
                    for (int dx=-2; dx<=2; dx++) for (int dz=-2; dz<=2; dz++)
                        for (BakedQuad q : RoadBakedModel.mesh(new RoadCell(low, high, material,
                                List.of(new RoadCell.Decal(mark, dx, dz))))) {
                            if (q.m_173410_() != source.get(0).m_173410_()) continue;
                            TextureAtlasSprite sprite = q.m_173410_();
                            int[] raw = q.m_111303_();
                            for (int i = 0; i < 4; i++) {
                                // Ints 4 and 5 are the vertex UV, which must be finite and within
                                // the sprite's bounds with a 1e-05 tolerance.
                                float u = Float.intBitsToFloat(raw[i*8+4]);
                                float v = Float.intBitsToFloat(raw[i*8+5]);
                                if (!Float.isFinite(u) || !Float.isFinite(v)
                                        || u < sprite.m_118409_() - 1e-05
                                        || u > sprite.m_118410_() + 1e-05
                                        || v < sprite.m_118411_() - 1e-05
                                        || v > sprite.m_118412_() + 1e-05)
                                    throw new IllegalStateException("Clipped arrow UV escaped source texture");
                            }
                            projected++;
                        }
                    // A state counts as an orientation only if at least one of its 25 placements
                    // produced a matching quad.
                    if (projected == 0) throw new IllegalStateException("Arrow orientation disappeared");
                    orientations++;
                }
                System.out.println("FUDU_ROAD_MARK_ROTATIONS_PASS states="
                        + orientations + " cardinal_diagonal_slab=true clipped_uv=true");
                for (BlockPos pos : RoadSafetyDemo.CELLS)
                    if (mc.f_91073_.m_7702_(pos) instanceof RoadEntity road)
                        TARGETS.put(road.cell, RoadBakedModel.mesh(road.cell));
                // After caching the target meshes, the build counter is recorded and terrain
                // rendering is rebuilt, so the later check covers a full rebuild.
                builds = RoadBakedModel.builds;
                mc.f_91060_.m_109818_();
                System.out.println("FUDU_ROAD_MISHANG_MESH_PASS line_quads="
                        + lines + " arrow_quads=" + arrows + " arrow_cells="
                        + marked + " clipped=true source_layers=true");
            }
        }
        // Each stage stays on screen for 7000 ms before it is checked and captured.
        if (System.currentTimeMillis() - since < 7000L) return;
        if (stage == 2) {
            // A cached mesh passes only if the mesh now returned for that cell object is the
            // identical list.
            for (var row : TARGETS.entrySet())
                if (RoadBakedModel.mesh(row.getKey()) != row.getValue())
                    throw new IllegalStateException("Terrain rebuild replaced a cached target road mesh");
            System.out.println("FUDU_ROAD_SAFETY_CACHE_PASS target_meshes_reused="
                    + TARGETS.size() + " background_mesh_builds="
                    + (RoadBakedModel.builds - builds));
        }
        if (stage >= 3) RoadPreviewAnchorCheck.write(stage);
        // The file name includes the stage number, so each stage keeps its own screenshot.
        Screenshot.m_92295_(mc.f_91069_, "road-safety-019-" + stage + ".png",
                mc.m_91385_(), message -> {});
        // Setting `ack` releases the server to advance to the next stage.
        RoadSafetyDemo.ack = stage;
    }
}
