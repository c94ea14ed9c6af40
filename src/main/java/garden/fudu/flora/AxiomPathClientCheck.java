/*
 * Drives an in-game client check of Axiom's path tool entirely through reflection, one step per
 * call to tick while the fudu.axiomPathTest system property is set and AxiomPathDemo's phase
 * allows it. Static fields carry progress between ticks: a copy of a region holding two
 * streetlights is started, saved to a blueprint file, read back into Axiom's clipboard, and laid
 * along a four-point Bezier path in a new PathTool. The resulting plan is checked after twenty
 * reshaping recalculations, against a baseline fingerprint, and through both of Axiom's preview
 * renderers, before the path is pasted and AxiomPathDemo.phase moves to 1. When phase 2 is
 * reached, a delayed screenshot is taken and the phase moves to 3.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import garden.fudu.flora.compat.mixin.AxiomRegionAccess;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every field is static and none is reset here, so each stage runs at most once per client session
 * and later ticks resume from the first stage not yet finished.
 */
public final class AxiomPathClientCheck {
    /**
     * Pending result of Axiom's selection copy; null until both source lamps exist and the copy
     * has been started.
     */
    private static CompletableFuture<?> capture;
    /**
     * The reflectively built PathTool; once it is non-null, the whole blueprint and path check is
     * skipped on later ticks.
     */
    private static Object tool;
    private static boolean handshake;
    /**
     * Zero until the first phase-2 tick, then the wall-clock time in milliseconds after which the
     * screenshot is taken.
     */
    private static long ready;

    /**
     * Resolves a class by its name relative to Axiom's root package, so callers pass names such as
     * "tools.path.PathTool" or "clipboard.SelectionBuffer$AABB" for nested types.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName("com.moulberry.axiom." + name);
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included; a missing method
     * throws NoSuchMethodException, which tick turns into a test failure.
     */
    private static Object call(Object object, String name) throws Exception {
        return object.getClass().getMethod(name).invoke(object);
    }

    /**
     * Builds a string that identifies a plan by its cells, so two plans match only if every
     * position, block state, Angle value and Root value is the same. Sorting by position makes the
     * result independent of map order; for example, two cells give
     * "posA:stateA:angleA:rootA;posB:stateB:angleB:rootB".
     */
    private static String fingerprint(StreetlightPathPlan.Result plan) {
        return plan.cells().entrySet().stream().sorted(Map.Entry.comparingByKey())
                .map(e -> e.getKey() + ":" + e.getValue().state() + ":" + e.getValue().tag().m_128451_("Angle")
                        + ":" + e.getValue().tag().m_128454_("Root"))
                .collect(Collectors.joining(";"));
    }

    /**
     * Checks that the tool's preview region holds exactly the plan's blocks and that every lamp is
     * whole and claimed by a single anchor. A plan that is null or has zero lamps fails at once,
     * so an empty drag cannot pass silently.
     */
    private static void verifyWholePreview(StreetlightPathPlan.Result plan, Object tool) throws Exception {
        if (plan == null || plan.lamps() == 0) {
            throw new IllegalStateException("Dragged path has no lamps");
        }
        Class<?> type = type("tools.path.PathTool");
        // chunkedBlockRegion is a private field of PathTool, so it is read with setAccessible
        // rather than through a method.
        java.lang.reflect.Field field = type.getDeclaredField("chunkedBlockRegion");
        field.setAccessible(true);
        Object region = field.get(tool);
        // The cast works only if a mixin has applied AxiomRegionAccess to Axiom's region class;
        // otherwise it throws ClassCastException.
        AxiomRegionAccess access = (AxiomRegionAccess) region;
        HashSet<BlockPos> roots = new HashSet<>();
        for (Map.Entry<BlockPos, StreetlightPathPlan.Cell> cell : plan.cells().entrySet()) {
            if (!cell.getValue().state().equals(access.fudu$get(cell.getKey().m_123341_(), cell.getKey().m_123342_(), cell.getKey().m_123343_()))) {
                throw new IllegalStateException("Dragged lamp preview differs from metadata");
            }
            // Only cells whose block is a StreetlightBlock with a non-negative style count as lamp
            // anchors; other cells are checked here only for matching state.
            if (cell.getValue().state().m_60734_() instanceof StreetlightBlock block && block.style >= 0) {
                BlockPos root = cell.getKey();
                roots.add(root);
                // The geometry for the anchor's style and stored Angle lists every offset the lamp
                // occupies; each such cell must exist in the plan and carry this anchor's packed
                // position in its Root tag, so a cell lost to, or taken by, a neighbouring lamp
                // fails.
                StreetlightGeometry.Plan expected = StreetlightGeometry.plan(block.style,
                        cell.getValue().tag().m_128451_("Angle"));
                for (BlockPos offset : expected.cells().keySet()) {
                    StreetlightPathPlan.Cell part = plan.cells().get(root.m_121955_(offset));
                    if (part == null || part.tag().m_128454_("Root") != root.m_121878_()) {
                        throw new IllegalStateException("Bend contains overlapping or partial lamps");
                    }
                }
            }
        }
        // roots holds one entry per anchor cell, so any difference from the plan's lamp count
        // means anchors and lamps disagree.
        if (roots.size() != plan.lamps()) {
            throw new IllegalStateException("Duplicate lamp anchor");
        }
    }

    /**
     * Renders every plan cell twice into a fresh quad buffer, first with BlockTessellator directly
     * and then through TessellatedBlockCache, and after each pass requires that
     * StreetlightAxiomPreview recorded the exact preview part for every cell and left no part set.
     * checked counts cells across both passes, so a plan of 40 cells prints cells=80.
     */
    private static void verifyPreviewRendering(StreetlightPathPlan.Result plan, Object tool) throws Exception {
        java.lang.reflect.Field field = type("tools.path.PathTool").getDeclaredField("chunkedBlockRegion");
        field.setAccessible(true);
        Object region = field.get(tool);
        Class<?> cacheType = type("render.cache.TessellatedBlockCache");
        Object cache = cacheType.getConstructor().newInstance();
        VertexFormat format = DefaultVertexFormat.f_85811_;
        cacheType.getMethod("setVertexFormat", VertexFormat.class).invoke(cache, format);
        java.lang.reflect.Method set = cacheType.getMethod("setBlockState", BlockState.class);
        java.lang.reflect.Method render = cacheType.getMethod("renderBlock", BufferBuilder.class,
                type("render.regions.ChunkedBlockRegion"), BlockPos.class);
        Class<?> tessType = type("render.BlockTessellator");
        // Both boolean constructor arguments are passed as true.
        Object tess = tessType.getConstructor(boolean.class, boolean.class).newInstance(true, true);
        java.lang.reflect.Method direct = tessType.getMethod("tessellateBlockAndLiquidOffsetMod16",
                BufferBuilder.class, BlockPos.class, BlockAndTintGetter.class, BlockState.class);
        int checked = 0;
        try {
            for (boolean cached : new boolean[] {false, true}) {
                // The set of parts seen by the preview hook is cleared per pass, so the cached
                // pass cannot pass on parts recorded by the direct pass.
                StreetlightAxiomPreview.checked.clear();
                // 1 << 18 gives an initial buffer size of 262144 bytes.
                BufferBuilder buffer = new BufferBuilder(1 << 18);
                buffer.m_166779_(VertexFormat.Mode.QUADS, format);
                for (Map.Entry<BlockPos, StreetlightPathPlan.Cell> e : plan.cells().entrySet()) {
                    if (cached) {
                        set.invoke(cache, e.getValue().state());
                        cacheType.getMethod("setVertexFormat", VertexFormat.class).invoke(cache, format);
                        render.invoke(cache, buffer, region, e.getKey());
                    } else {
                        direct.invoke(tess, buffer, e.getKey(), region, e.getValue().state());
                    }
                }
                BufferBuilder.RenderedBuffer built = buffer.m_231175_();
                // A zero from the built buffer's draw state is treated as no geometry emitted,
                // which fails the pass before parts are inspected.
                if (built.m_231198_().f_85734_() == 0) {
                    throw new IllegalStateException("Axiom preview emitted no lamp geometry");
                }
                built.m_231200_();
                // Each cell's expected part is read back from the preview region; if the renderer
                // recorded a different angle or offset, the part is absent from the set and the
                // cell fails.
                for (Map.Entry<BlockPos, StreetlightPathPlan.Cell> e : plan.cells().entrySet()) {
                    StreetlightModelData.Part part = StreetlightAxiomPath.previewPart(region, e.getKey());
                    if (!StreetlightAxiomPreview.checked.contains(part)) {
                        throw new IllegalStateException("Axiom preview lost the exact angle/offset at " + e.getKey()
                                + " cached=" + cached);
                    }
                    checked++;
                }
                // A part still set after the loop would carry lamp context into unrelated block
                // rendering, so the pass fails.
                if (StreetlightAxiomPreview.part() != null) {
                    throw new IllegalStateException("Axiom preview context leaked into ordinary rendering");
                }
            }
        } finally {
            // The cache is closed in finally so that it is released even when a pass throws.
            cacheType.getMethod("close").invoke(cache);
        }
        System.out.println("FUDU_AXIOM_PREVIEW_PASS exact_angles=true direct_and_cached=true cells="
                + checked + " context_cleared=true");
    }

    /**
     * Called every client tick; each stage that must wait returns early and is retried on a later
     * tick, and any exception is rethrown wrapped so that the test fails loudly.
     */
    public static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("fudu.axiomPathTest") || AxiomPathDemo.finished || AxiomPathDemo.phase < 0
                || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        try {
            // Axiom's introduction screen is dismissed through the button labelled Cancel, and
            // this tick returns so the remaining stages start once the screen is gone.
            if (mc.f_91080_ != null && mc.f_91080_.getClass().getSimpleName().equals("AxiomIntroductionScreen")) {
                for (var child : mc.f_91080_.m_6702_()) {
                    if (child instanceof Button b && b.m_6035_().getString().equals("Cancel")) {
                        b.m_5691_();
                        return;
                    }
                }
            }
            // The handshake is invoked only once; the flag is set after the call, so a throwing
            // handshake is not marked done.
            if (!handshake) {
                type("ClientEvents").getMethod("handshake").invoke(null);
                handshake = true;
            }
            Object instance = type("Axiom").getMethod("getInstance").invoke(null);
            // A null serverConfig means the server has not yet answered, so tools cannot be used
            // yet.
            if (type("Axiom").getField("serverConfig").get(instance) == null) {
                return;
            }
            if (capture == null) {
                // Wait until both source lamps exist before copying the selection
                for (BlockPos p : java.util.List.of(AxiomPathDemo.P.m_7918_(4, 1, -5),
                        AxiomPathDemo.P.m_7918_(12, 1, 5))) {
                    if (!(mc.f_91073_.m_7702_(p) instanceof StreetlightEntity)) {
                        return;
                    }
                }
                // The copied box runs from P+(0,0,-9) to P+(15,13,9), which covers both source
                // lamp positions checked above.
                Object selection = type("clipboard.SelectionBuffer$AABB").getConstructor(BlockPos.class, BlockPos.class)
                        .newInstance(AxiomPathDemo.P.m_7918_(0, 0, -9), AxiomPathDemo.P.m_7918_(15, 13, 9));
                // callCopy returns a future, so the copy finishes over later ticks, tracked by
                // capture.
                capture = (CompletableFuture<?>) selection.getClass().getMethod("callCopy", boolean.class, boolean.class)
                        .invoke(selection, false, false);
                return;
            }
            if (!capture.isDone()) {
                return;
            }
            if (tool == null) {
                Object copied = capture.join();
                Object region = call(copied, "chunkedBlockRegion");
                @SuppressWarnings("unchecked")
                Long2ObjectMap<Object> entities = (Long2ObjectMap<Object>) call(copied, "blockEntities");
                // The copied region must carry block entities, since without them the lamps lose
                // their data.
                if (entities.isEmpty()) {
                    throw new IllegalStateException("Path source has no block entities");
                }
                Class<?> headerType = type("blueprint.BlueprintHeader");
                Object header = headerType.getConstructor(String.class, String.class, java.util.List.class,
                        float.class, float.class, boolean.class, int.class, boolean.class)
                        .newInstance("Fudu Bezier road and lamps", "Fudu Flora", java.util.List.of("test"), 0f, 0f,
                                false, (int) call(region, "count"), false);
                // The path is relative to the working directory; the file is written and then read
                // back so the clipboard holds what survived the file round trip.
                Path path = Path.of("axiom-blueprints/fudu-pen-road.bp");
                Files.createDirectories(path.getParent());
                // The writer is given a 16×16 NativeImage, and both streams close before reading
                // starts.
                try (NativeImage image = new NativeImage(16, 16, false);
                        OutputStream out = Files.newOutputStream(path)) {
                    type("blueprint.BlueprintIo").getMethod("write", OutputStream.class, headerType,
                            NativeImage.class, type("render.regions.ChunkedBlockRegion"), Long2ObjectMap.class,
                            java.util.List.class).invoke(null, out, header, image, region, entities,
                            java.util.List.of());
                }
                Object loaded;
                try (InputStream in = Files.newInputStream(path)) {
                    loaded = type("blueprint.BlueprintIo").getMethod("readBlueprint", InputStream.class)
                            .invoke(null, in);
                }
                Object clipboard = type("clipboard.Clipboard").getField("INSTANCE").get(null);
                type("clipboard.Clipboard").getMethod("setClipboard", type("blueprint.Blueprint"))
                        .invoke(clipboard, loaded);

                Class<?> pathType = type("tools.path.PathTool");
                tool = pathType.getConstructor().newInstance();
                // createDefaultPointConfig is private; one config is made for each of the four
                // control points passed to restore.
                var defaultPoint = pathType.getDeclaredMethod("createDefaultPointConfig");
                defaultPoint.setAccessible(true);
                java.util.ArrayList<Object> configs = new java.util.ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    configs.add(defaultPoint.invoke(tool));
                }
                BlockPos p = AxiomPathDemo.P;
                // The four control points start at P+(72,0,0) and end at P+(144,0,48), and the
                // same argument list is reused for every later restore so that only the points
                // vary.
                pathType.getMethod("restore", java.util.List.class, java.util.List.class, int.class, boolean.class,
                        boolean.class, int.class, int.class, int.class, int.class, boolean.class, int.class,
                        boolean.class, boolean.class).invoke(tool,
                        java.util.List.of(p.m_7918_(72, 0, 0), p.m_7918_(104, 0, 0), p.m_7918_(112, 0, 48),
                                p.m_7918_(144, 0, 48)), configs, 4, false, false, 2, 1, 1, 1, false, 0, false,
                        false);
                // recalculate is private and must run after each restore so that the plan reflects
                // the new points.
                var recalculate = pathType.getDeclaredMethod("recalculate");
                recalculate.setAccessible(true);
                recalculate.invoke(tool);
                StreetlightPathPlan.Result plan = StreetlightAxiomPath.planFor(tool);
                // At least two lamps must be laid along the curve, so a clipboard whose lamp data
                // was lost fails here.
                if (plan == null || plan.lamps() < 2) {
                    throw new IllegalStateException("Axiom Bezier custom clipboard did not preserve lamp samples");
                }
                String baseline = fingerprint(plan);
                var restore = pathType.getMethod("restore", java.util.List.class, java.util.List.class, int.class,
                        boolean.class, boolean.class, int.class, int.class, int.class, int.class, boolean.class,
                        int.class, boolean.class, boolean.class);
                // Only the two middle control points move, and the endpoints stay fixed. bend
                // cycles through -12, -6, 0, 6 and 12; for example, drag 3 gives bend 6, a second
                // point at x+91, z+12 and a third at x+120, z+36.
                for (int drag = 0; drag < 20; drag++) {
                    BlockPos p0 = AxiomPathDemo.P;
                    int bend = ((drag % 5) - 2) * 6;
                    restore.invoke(tool, java.util.List.of(p0.m_7918_(72, 0, 0),
                            p0.m_7918_(85 + bend, 0, drag % 2 == 0 ? -12 : 12),
                            p0.m_7918_(126 - bend, 0, drag % 2 == 0 ? 60 : 36), p0.m_7918_(144, 0, 48)), configs,
                            4, false, false, 2, 1, 1, 1, false, 0, false, false);
                    recalculate.invoke(tool);
                    verifyWholePreview(StreetlightAxiomPath.planFor(tool), tool);
                }
                // Putting back the original points must rebuild exactly the baseline, so cells
                // left over from the drags would change the fingerprint.
                BlockPos p0 = AxiomPathDemo.P;
                restore.invoke(tool, java.util.List.of(p0.m_7918_(72, 0, 0), p0.m_7918_(104, 0, 0),
                        p0.m_7918_(112, 0, 48), p0.m_7918_(144, 0, 48)), configs, 4, false, false, 2, 1, 1, 1, false,
                        0, false, false);
                recalculate.invoke(tool);
                plan = StreetlightAxiomPath.planFor(tool);
                verifyWholePreview(plan, tool);
                if (!baseline.equals(fingerprint(plan))) {
                    throw new IllegalStateException("Dragging a curve left stale lamps or changed a restored path");
                }
                AxiomPathDemo.expected = plan;
                System.out.println("FUDU_AXIOM_DRAG_PASS recalculations=20 restored_geometry=true no_shared_cells=true no_orphan_parts=true");

                StreetlightAxiomPath.verifyRotationForTest(tool);
                verifyPreviewRendering(plan, tool);
                // Metadata must hold one entry per plan cell, so a count that differs in either
                // direction fails.
                Long2ObjectMap<?> tags = StreetlightAxiomPath.metadata(tool, null);
                if (tags == null || tags.size() != plan.cells().size()) {
                    throw new IllegalStateException("Axiom path metadata incomplete");
                }
                System.out.println("FUDU_AXIOM_PATH_CLIENT_PASS blueprint_file=true curve=BEZIER shape=CUSTOM_CLIPBOARD keep_existing=false"
                        + " extend_to_ground=false lamps=" + plan.lamps()
                        + " cells=" + plan.cells().size()
                        + " native_recalculate=true");
                // pastePath is private; expected is refreshed from the tool after pasting, and
                // phase 1 hands over to code that runs outside this method.
                var paste = pathType.getDeclaredMethod("pastePath");
                paste.setAccessible(true);
                paste.invoke(tool);
                AxiomPathDemo.expected = StreetlightAxiomPath.planFor(tool);
                AxiomPathDemo.phase = 1;
            }
            // The first phase-2 tick calls m_91152_ with null, sets the option flag and starts a
            // 7-second deadline; the deadline is set in this tick, so the screenshot check below
            // cannot fire until a later tick.
            if (AxiomPathDemo.phase == 2 && ready == 0L) {
                mc.m_91152_(null);
                mc.f_91066_.f_92062_ = true;
                ready = System.currentTimeMillis() + 7_000L;
            }
            if (AxiomPathDemo.phase == 2 && ready > 0L) {
                // The flag is set again on every phase-2 tick while waiting, so a change made
                // elsewhere during the wait does not last.
                mc.f_91066_.f_92062_ = true;
            }
            if (AxiomPathDemo.phase == 2 && System.currentTimeMillis() > ready) {
                // Moving to phase 3 right after the call ensures that only one screenshot is
                // taken.
                Screenshot.m_92295_(mc.f_91069_, "axiom-pen-road-018.png", mc.m_91385_(), component -> {});
                AxiomPathDemo.phase = 3;
            }
        } catch (Exception e) {
            // Reflective failures arrive as InvocationTargetException, so the original cause stays
            // available inside the wrapped exception.
            throw new IllegalStateException("Actual Axiom Bezier blueprint test failed", e);
        }
    }
}
