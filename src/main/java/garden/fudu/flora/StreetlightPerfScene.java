/*
 * Runs a client-side streetlight benchmark as a series of numbered phases, and each phase yields
 * one JSON sample of frame timing and lamp renderer counters. tick starts the run once the demo
 * scene is ready and a 15-second settle delay has passed. It sets phase to 0, or to 4 when only
 * native runs are wanted, and changes options on f_91066_. frame then runs at the end of every
 * render tick. Each phase has a warm-up window that snapshots the global counters, then a
 * measurement window that records frame gaps, then a closing step that stores the row, takes a
 * screenshot, advances the phase and turns the camera. After the last phase, all rows are written
 * to streetlight-perf-017.json and finished stops both methods.
 */
package garden.fudu.flora;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class StreetlightPerfScene {
    /**
     * Compare mode runs the reference algorithm for phases below 6 and the current one from phase
     * 6 onward, all in the same process.
     */
    private static final boolean COMPARE = Boolean.getBoolean("fudu.cityPerfComparison");
    /**
     * Switches to the 0.1.8 labels, ends warm-up at 10 s instead of 5 s, and ends sampling at 25 s
     * instead of 15 s.
     */
    private static final boolean REF018 = Boolean.getBoolean("fudu.streetlightCompare018");
    /**
     * Makes frame call m_109770_ on a timer over the demo area, so that warm mesh rebuilds show up
     * in the samples.
     */
    private static final boolean REBUILD = Boolean.getBoolean("fudu.streetlightRebuildStress");
    /**
     * buildsAtWarm holds StreetlightBakedModel.builds as it was at the end of warm-up, so
     * warm_mesh_rebuilds counts only the builds made during measurement.
     */
    private static long rebuiltAt, buildsAtWarm;
    public static boolean legacy;
    public static volatile boolean finished;
    /**
     * Stays -1 until tick starts the run, and frame ignores every call while it is negative.
     */
    public static int phase = -1;
    private static int frames;
    /**
     * Counter snapshots from warm-up, which the per-frame figures subtract from the live totals.
     * since is the phase start in wall-clock ms, and last is the previous frame's nanoTime, where
     * 0 means there is no previous frame.
     */
    private static long warmedAt, since, last, nanos, calls, queries, culled, quads;
    private static final List<Long> deltas = new ArrayList<>();
    private static final List<Map<String, Object>> results = new ArrayList<>();

    public static void tick(Minecraft mc) {
        // Returns early until the test property is set, the demo is ready, and both f_91073_ and
        // f_91074_ are present. It also returns once the run has finished.
        if (!Boolean.getBoolean("fudu.streetlightPerfTest") || mc.f_91073_ == null || mc.f_91074_ == null || !StreetlightPerfDemo.ready || finished) return;
        if (phase < 0) {
            // A non-null m_91265_() or f_91080_ restarts the settle delay, so the 15 seconds count
            // only from the moment both are null.
            if (mc.m_91265_() != null || mc.f_91080_ != null) {
                warmedAt = 0;
                return;
            }
            // The first tick with both null only sets the deadline, and the phase starts on a
            // later tick.
            if (warmedAt == 0) { warmedAt = System.currentTimeMillis() + 15000; return; }
            if (System.currentTimeMillis() < warmedAt) return;
            // A native-only run jumps to phase 4, so it samples phases 4 and 5 before the end at
            // 6, or phases 4 to 7 in compare mode.
            phase = Boolean.getBoolean("fudu.streetlightNativeOnly") ? 4 : 0;
            legacy = phase == 0;
            mc.f_91066_.m_231817_().m_231514_(false);
            mc.f_91066_.m_232035_().m_231514_(260);
            mc.f_91066_.f_92062_ = true;
            mc.f_91066_.m_231830_().m_231514_(false);
            // Compare mode selects the older face set, or the 0.1.8 reference when REF018 is set,
            // and clears the cached meshes so they are rebuilt under those settings.
            if (COMPARE) {
                System.setProperty("fudu.streetlightOldFaces", String.valueOf(!REF018));
                System.setProperty("fudu.streetlightReference018", String.valueOf(REF018));
                StreetlightRenderMesh.clear();
            }
            if (phase == 4) mc.f_91060_.m_109818_();
            // Resetting since opens the first warm-up window in frame.
            since = System.currentTimeMillis();
            last = 0;
            return;
        }
    }

    // Swaps the dispatcher's renderer map for a copy without the streetlight block entity entry.
    private static void removeNativeRenderer(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.m_167982_();
        try {
            // Only fields declared with type exactly Map on the dispatcher's runtime class are
            // checked. The first one that holds the streetlight entry is replaced by a copy
            // without it, and the old map object itself is not changed.
            for (Field f : dispatcher.getClass().getDeclaredFields()) {
                if (f.getType() != Map.class) continue;
                f.setAccessible(true);
                Map<?, ?> current = (Map<?, ?>) f.get(dispatcher);
                if (current == null || !current.containsKey(Streetlights.ENTITY.get())) continue;
                HashMap<Object, Object> replacement = new HashMap<>(current);
                replacement.remove(Streetlights.ENTITY.get());
                f.set(dispatcher, replacement);
                System.out.println("FUDU_PERF_NATIVE_BER_REMOVED");
                return;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Reached when no such field holds the entry, so the comparison stops instead of measuring
        // with the native renderer still registered.
        throw new IllegalStateException("Benchmark could not remove unused native renderer");
    }

    /**
     * Frames with m_91265_() or f_91080_ set are skipped and record no gap, but the elapsed time
     * keeps running, and the next recorded gap spans the skipped time.
     */
    @SubscribeEvent public static void frame(TickEvent.RenderTickEvent e) {
        if (!Boolean.getBoolean("fudu.streetlightPerfTest") || e.phase != TickEvent.Phase.END || phase < 0 || finished) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91265_() != null || mc.f_91080_ != null) return;
        long now = System.nanoTime();
        long elapsed = System.currentTimeMillis() - since;
        // Rebuild stress starts 8 s into a phase and repeats at most every 3 s.
        if (REBUILD && elapsed > 8000 && System.currentTimeMillis() - rebuiltAt > 3000) {
            rebuiltAt = System.currentTimeMillis();
            // The loops cover side * 8 blocks from ORIGIN on x and z, shifted by 4 to section
            // indices. For example, COUNT 100 gives side 10, an 80-block span, and with ORIGIN x =
            // 0 that is sections 0 to 5 on x. On y they cover ORIGIN to 16 blocks above.
            int side = (int)Math.ceil(Math.sqrt(StreetlightPerfDemo.COUNT));
            net.minecraft.core.BlockPos p = StreetlightPerfDemo.ORIGIN;
            for (int x = p.m_123341_() >> 4; x <= (p.m_123341_() + side * 8) >> 4; x++)
            for (int z = p.m_123343_() >> 4; z <= (p.m_123343_() + side * 8) >> 4; z++)
            for (int y = p.m_123342_() >> 4; y <= (p.m_123342_() + 16) >> 4; y++) mc.f_91060_.m_109770_(x, y, z);
        }
        // In warm-up every frame re-snapshots the counters and sets last, so measurement starts
        // from the final warm-up frame and the per-frame figures leave out warm-up work.
        if (elapsed < (REF018 ? 10000 : 5000)) {
            last = now;
            deltas.clear();
            nanos = StreetlightOptimizedRenderer.renderNanos;
            calls = StreetlightOptimizedRenderer.renderCalls;
            queries = StreetlightRenderMesh.lightQueries;
            culled = StreetlightOptimizedRenderer.culled;
            quads = StreetlightRenderMesh.submittedQuads;
            buildsAtWarm = StreetlightBakedModel.builds;
            frames = 0;
            return;
        }
        // Warm-up leaves last non-zero, so the first measured frame already records a gap and
        // deltas.size() equals frames.
        if (last != 0) deltas.add(now - last);
        last = now;
        frames++;
        // A phase ends only once its window is over and at least 60 frames were recorded, which
        // keeps sorted non-empty for the index reads below.
        if (elapsed < (REF018 ? 25000 : 15000) || frames < 60) return;
        List<Long> sorted = new ArrayList<>(deltas);
        Collections.sort(sorted);
        double total = deltas.stream().mapToDouble(Long::doubleValue).sum();
        LinkedHashMap<String,Object> row = new LinkedHashMap<>();
        row.put("backend", StreetlightBakedModel.enabled() ? "chunk_baked" : legacy ? "legacy" : "cached");
        row.put("algorithm", COMPARE ? phase < 6 ? REF018 ? "0.1.8_city_baseline" : "0.1.7_reference" : REF018 ? "0.1.8_perf2" : "0.1.8_optimized" : "single_run");
        row.put("faces_per_lamp", StreetlightRenderMesh.faces(StreetlightPerfDemo.STYLE));
        row.put("view", COMPARE ? (phase % 2 == 0 ? "canopies_front" : "canopies_away") : phase >= 2 && phase != 4 ? "canopies_away" : "canopies_front");
        row.put("frames", frames);
        // Average fps comes from the summed gaps. For example, 100 gaps totalling 2e9 ns give 50
        // fps.
        row.put("fps", deltas.size() * 1_000_000_000.0 / total);
        // Median and p95 are read by index from the sorted gaps, so with 100 gaps they are
        // elements 50 and 95.
        row.put("median_frame_ms", sorted.get(sorted.size() / 2) / 1_000_000.0);
        row.put("p95_frame_ms", sorted.get((int)(sorted.size() * .95)) / 1_000_000.0);
        row.put("lamp_cpu_ms_per_frame", (StreetlightOptimizedRenderer.renderNanos - nanos) / 1_000_000.0 / frames);
        row.put("lamp_draws_per_frame", (double)(StreetlightOptimizedRenderer.renderCalls - calls) / frames);
        row.put("culled_per_frame", (double)(StreetlightOptimizedRenderer.culled - culled) / frames);
        row.put("quads_per_frame", (double)(StreetlightRenderMesh.submittedQuads - quads) / frames);
        row.put("light_queries_per_frame", (double)(StreetlightRenderMesh.lightQueries - queries) / frames);
        row.put("terrain_mesh_builds", StreetlightBakedModel.builds);
        row.put("warm_mesh_rebuilds", StreetlightBakedModel.builds - buildsAtWarm);
        row.put("surface", StreetlightRenderMesh.surfaceStats(StreetlightPerfDemo.STYLE));
        results.add(row);
        System.out.println("FUDU_STREETLIGHT_PERF_SAMPLE " + new Gson().toJson(row));
        // The screenshot name carries the phase number from before it is advanced.
        Screenshot.m_92295_(mc.f_91069_, "streetlight-perf-" + phase + ".png", mc.m_91385_(), c -> {});
        phase++;
        // legacy is true on even phases. It picks the "legacy" backend label only when the baked
        // model is off.
        legacy = (phase % 2) == 0;
        if (COMPARE) {
            // At phase 6 both switches are turned off. In REF018 mode the native renderer is
            // removed, then the meshes are cleared and m_109818_ is called, so the second half
            // measures the current algorithm.
            if (phase == 6) {
                System.setProperty("fudu.streetlightOldFaces", "false");
                System.setProperty("fudu.streetlightReference018", "false");
                if (REF018) removeNativeRenderer(mc);
                StreetlightRenderMesh.clear();
                mc.f_91060_.m_109818_();
            }
            // Even phases face yaw 0 with pitch 12 (canopies_front), and odd phases face yaw 180
            // with pitch 0 (canopies_away).
            mc.f_91074_.m_146922_(phase % 2 == 0 ? 0 : 180);
            mc.f_91074_.m_146926_(phase % 2 == 0 ? 12 : 0);
        } else {
            // Single runs turn away at phase 2, back to the front at 4 and away again at 5. Phase
            // 3 keeps the view from phase 2, which matches the view label.
            if (phase == 2 || phase == 4 || phase == 5) { mc.f_91074_.m_146922_(phase == 4 ? 0 : 180); mc.f_91074_.m_146926_(phase == 4 ? 12 : 0); }
            if (phase == 4) mc.f_91060_.m_109818_();
        }
        // Compare mode ends after phase 7, and single runs end after phase 5.
        if (phase >= (COMPARE ? 8 : 6)) {
            try {
                Files.writeString(Path.of("streetlight-perf-017.json"), new GsonBuilder().setPrettyPrinting().create().toJson(Map.of(
                        "lamps", StreetlightPerfDemo.COUNT, "style", Streetlights.IDS[StreetlightPerfDemo.STYLE],
                        "resolution", List.of(mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_()),
                        "shaders", Boolean.getBoolean("fudu.streetlightShaderTest"), "same_process_comparison", COMPARE, "samples", results)));
            } catch (Exception ex) { throw new RuntimeException(ex); }
            // Set only after the JSON write succeeds, because a failed write throws before this
            // line.
            finished = true;
            System.out.println("FUDU_STREETLIGHT_PERF_PASS samples=" + results.size());
        }
        // Opens the warm-up window for the next phase.
        since = System.currentTimeMillis();
        last = 0;
        deltas.clear();
        frames = 0;
    }
}
