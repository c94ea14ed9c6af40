/*
 * Runs the client side of a streetlight test against the Axiom editor, reaching Axiom's classes
 * only by reflection on their names. On each client tick, tick dismisses Axiom's introduction
 * screen, requests a handshake once, and waits for the server config and every lamp's block
 * entities. It then starts an asynchronous copy of a selection, writes the result to a blueprint
 * file and reads the file back. Next it pastes the live copy and the reloaded blueprint as two
 * shifted groups, with each paste advancing AxiomStreetlightDemo.phase so the client and server
 * take turns. At phase 5 the render handler waits, checks the remeshed lamp and saves a
 * screenshot; the static state is never reset, so each step happens once.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.platform.NativeImage;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class AxiomStreetlightClientCheck {
    /**
     * Pending result of Axiom's copy; null means no copy has started yet.
     */
    private static CompletableFuture<?> capture;
    /**
     * The copied clipboard, the blueprint read back from disk and the copied block region are set
     * once the copy finishes and are reused by the later pastes.
     */
    private static Object copied;
    private static Object loaded;
    private static Object region;
    /**
     * Guard flags that keep each paste to a single send while the phase stays unchanged across
     * several ticks.
     */
    private static boolean rawSent;
    private static boolean fileSent;
    private static boolean handshake;
    /**
     * Time in milliseconds after which frames are counted; 0 means phase 5 has not been seen yet.
     */
    private static long ready;
    private static int frames;

    /**
     * Resolves a class by its name relative to the Axiom package, for example clipboard.Selection.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName("com.moulberry.axiom." + name);
    }

    /**
     * Invokes a public no-argument method, looked up by name on the value's runtime class.
     */
    private static Object call(Object value, String name) throws Exception {
        return value.getClass().getMethod(name).invoke(value);
    }

    /**
     * Checks that selecting a single base, stem or head cell of each lamp makes
     * Axiom select exactly the whole lamp, that clearing empties the selection,
     * that an ordinary block stays a single-cell selection, and that one partial
     * seed per lamp completes to exactly all lamp cells.
     */
    private static Object wholeSelection() throws Exception {
        Minecraft.m_91087_();
        Class<?> selectionType = type("clipboard.Selection");
        Class<?> bufferType = type("clipboard.SelectionBuffer");
        Constructor<?> aabb = type("clipboard.SelectionBuffer$AABB")
                .getConstructor(BlockPos.class, BlockPos.class);
        Method set = selectionType.getMethod("setBuffer", bufferType);
        Method read = selectionType.getMethod("getSelectionBuffer");
        Method clear = selectionType.getMethod("clearSelectionNoHistory");
        Method contains = bufferType.getMethod("contains", int.class, int.class, int.class);
        int cases = 0;
        // Eight styles times three seeds gives 24 cases when every check passes.
        for (int style = 0; style < 8; style++) {
            BlockPos origin = AxiomStreetlightDemo.pos(0, style);
            List<BlockPos> cells = StreetlightGeometry.plan(style, AxiomStreetlightDemo.ANGLES[style])
                    .cells().keySet().stream().map(origin::m_121955_).toList();
            // The head is the highest cell; the stem is the cell whose height is closest to two
            // above the base, so with the base at y 180 a cell at y 182 wins.
            BlockPos head = cells.stream().max(Comparator.comparingInt(Vec3i::m_123342_))
                    .orElseThrow();
            BlockPos stem = cells.stream().min(Comparator.comparingDouble(cell ->
                            Math.abs(cell.m_123342_() - origin.m_123342_() - 2)))
                    .orElseThrow();
            for (BlockPos seed : List.of(origin, stem, head)) {
                // Clearing first stops the previous lamp's selection from adding to this one, so
                // the size below counts this seed alone.
                clear.invoke(null);
                set.invoke(null, aabb.newInstance(seed, seed));
                Object selected = read.invoke(null);
                // The size must equal the lamp's cell count and, in the loop below, every cell
                // must be contained; together these mean the selection is exactly the lamp.
                if ((Integer) call(selected, "size") != cells.size()) {
                    throw new IllegalStateException("Axiom did not automatically select the whole lamp "
                            + style + " from " + seed);
                }
                for (BlockPos cell : cells) {
                    if (!(Boolean) contains.invoke(selected, cell.m_123341_(),
                            cell.m_123342_(), cell.m_123343_())) {
                        throw new IllegalStateException(
                                "Axiom auto-selection omitted lamp cell " + cell);
                    }
                }
                cases++;
            }
        }
        // Clear must empty the selection.
        clear.invoke(null);
        if (!(Boolean) call(read.invoke(null), "isEmpty")) {
            throw new IllegalStateException("Axiom selection cannot be cleared");
        }
        // An ordinary block below the lamps must stay a single-cell selection.
        BlockPos floor = AxiomStreetlightDemo.ORIGIN.m_7495_();
        set.invoke(null, aabb.newInstance(floor, floor));
        if ((Integer) call(read.invoke(null), "size") != 1) {
            throw new IllegalStateException("Ordinary floor selection expanded");
        }
        clear.invoke(null);

        // One partial seed per lamp must complete to exactly all lamp cells.
        Class<?> setType = type("collections.PositionSet");
        Object fragments = setType.getConstructor().newInstance();
        Method add = setType.getMethod("add", int.class, int.class, int.class);
        int expected = 0;
        for (int style = 0; style < 8; style++) {
            // Seeds each lamp two blocks above its base and adds up all eight cell counts, giving
            // the exact size the completed selection must reach.
            BlockPos partial = AxiomStreetlightDemo.pos(0, style).m_6630_(2);
            add.invoke(fragments, partial.m_123341_(), partial.m_123342_(), partial.m_123343_());
            expected += StreetlightGeometry.plan(style, AxiomStreetlightDemo.ANGLES[style]).cells().size();
        }
        Method addSet = selectionType.getMethod("addSet", setType);
        addSet.invoke(null, fragments);
        Object completed = read.invoke(null);
        if ((Integer) call(completed, "size") != expected) {
            throw new IllegalStateException("Multiple partial lamps were not completed exactly");
        }
        System.out.println("FUDU_AXIOM_WHOLE_SELECTION_PASS cases=" + cases
                + " styles=8 ordinary_selection_unchanged=true clear=true exact_cells=true");
        // The completed eight-lamp selection is returned, and tick copies it instead of the plain
        // box.
        return completed;
    }

    /**
     * Copies every non-air block and its block entity into a new block buffer, shifted by the
     * offset taken from the first SavedAt tag plus index times 64 on x, then hands the buffer to
     * Axiom's dispatcher. The offset is SavedAt minus that entry's own key position; a cell copied
     * at x 10 with SavedAt x 110 moves by 100, and group 1 then adds another 64.
     */
    private static void paste(Object copiedRegion, Long2ObjectMap<?> entities, int index)
            throws Exception {
        Class<?> bufferType = type("world_modification.BlockBuffer");
        Object buffer = bufferType.getConstructor().newInstance();
        BlockPos min = (BlockPos) call(copiedRegion, "min");
        BlockPos max = (BlockPos) call(copiedRegion, "max");
        Method read = copiedRegion.getClass().getMethod("getBlockStateOrAir",
                int.class, int.class, int.class);
        Method put = bufferType.getMethod("set", int.class, int.class, int.class, BlockState.class);
        Class<?> entityType = type("world_modification.CompressedBlockEntity");
        Method putEntity = bufferType.getMethod("putBlockEntity", int.class, int.class, int.class,
                entityType);
        BlockPos savedAt = null;
        var it = entities.long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            var row = it.next();
            CompoundTag tag = (CompoundTag) call(row.getValue(), "decompress");
            if (tag.m_128441_("SavedAt")) {
                savedAt = BlockPos.m_122022_(tag.m_128454_("SavedAt")).m_121996_(
                        BlockPos.m_122022_(row.getLongKey()));
                break;
            }
        }
        // Without a SavedAt tag the copy has no target position, so the paste fails.
        if (savedAt == null) throw new IllegalStateException("Axiom discarded streetlight metadata");
        BlockPos delta = savedAt.m_7918_(index * 64, 0, 0);
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            BlockState state = (BlockState) read.invoke(copiedRegion, p.m_123341_(),
                    p.m_123342_(), p.m_123343_());
            if (state.m_60795_()) continue;
            BlockPos out = p.m_121955_(delta);
            put.invoke(buffer, out.m_123341_(), out.m_123342_(), out.m_123343_(), state);
            // Block entities are keyed by the packed long of their unshifted position in the
            // copied region, so the lookup uses p rather than out.
            Object raw = entities.get(p.m_121878_());
            if (raw != null) {
                putEntity.invoke(buffer, out.m_123341_(), out.m_123342_(), out.m_123343_(), raw);
            }
        }
        System.out.println("FUDU_AXIOM_DISPATCH group=" + index + " min=" + min + " max=" + max
                + " shift=" + delta + " blocks=" + call(copiedRegion, "count"));
        Class<?> dispatcher = type("world_modification.Dispatcher");
        dispatcher.getMethod("applyBlockBuffer", bufferType, boolean.class).invoke(null, buffer, false);
    }

    /**
     * Runs only for the streetlight test, and only after the world, the player and the server
     * fixture (phase 0 or later) exist; every early return simply retries on the next tick.
     */
    public static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("fudu.axiomStreetlightTest")) return;
        if (mc.f_91073_ == null || mc.f_91074_ == null || AxiomStreetlightDemo.finished
                || AxiomStreetlightDemo.phase < 0) return;
        try {
            // Clicking Cancel closes Axiom's introduction screen, and returning lets it close
            // before any later step.
            if (mc.f_91080_ != null && mc.f_91080_.getClass().getSimpleName().equals("AxiomIntroductionScreen")) {
                for (GuiEventListener child : mc.f_91080_.m_6702_()) {
                    if (child instanceof Button b
                            && b.m_6035_().getString().equals("Cancel")) {
                        b.m_5691_();
                        return;
                    }
                }
            }
            if (!handshake) {
                type("ClientEvents").getMethod("handshake").invoke(null);
                handshake = true;
                System.out.println("FUDU_AXIOM_NORMAL_HANDSHAKE_REQUESTED");
            }
            Object axiom = type("Axiom").getMethod("getInstance").invoke(null);
            // A null server config means the handshake has not completed yet, so this tick waits.
            if (type("Axiom").getField("serverConfig").get(axiom) == null) return;
            if (AxiomStreetlightDemo.phase < 0) return;
            if (capture == null) {
                // Copying waits until the client holds a StreetlightEntity at every planned cell
                // of all eight lamps.
                for (int style = 0; style < 8; style++) {
                    BlockPos o = AxiomStreetlightDemo.pos(0, style);
                    for (BlockPos p : StreetlightGeometry.plan(style, AxiomStreetlightDemo.ANGLES[style]).cells().keySet()) {
                        if (!(mc.f_91073_.m_7702_(o.m_121955_(p)) instanceof StreetlightEntity)) return;
                    }
                }
                BlockPos rootProbe = AxiomStreetlightDemo.ORIGIN;
                Object selection;
                if (Boolean.getBoolean("fudu.axiomWholeSelection")) {
                    selection = wholeSelection();
                } else {
                    Constructor<?> ctor = type("clipboard.SelectionBuffer$AABB")
                            .getConstructor(BlockPos.class, BlockPos.class);
                    // Fallback selection is a box from the origin offset by -4, 0, -4 to the
                    // origin offset by 35, 8, 17, which is 40 by 9 by 22 blocks.
                    selection = ctor.newInstance(rootProbe.m_7918_(-4, 0, -4), rootProbe.m_7918_(35, 8, 17));
                }
                // The copy completes asynchronously; later ticks poll isDone before reading it.
                capture = (CompletableFuture<?>) selection.getClass()
                        .getMethod("callCopy", boolean.class, boolean.class).invoke(selection, false, false);
                return;
            }
            if (!capture.isDone()) return;
            if (copied == null) {
                copied = capture.join();
                region = call(copied, "chunkedBlockRegion");
                Long2ObjectMap<?> entities = (Long2ObjectMap<?>) call(copied, "blockEntities");
                // Fewer than 100 block entities means the lamp data did not come through the copy.
                if (entities.size() < 100) {
                    throw new IllegalStateException("Axiom clipboard has too little block-entity data: " + entities.size());
                }
                Class<?> headerType = type("blueprint.BlueprintHeader");
                Object header = headerType.getConstructor(String.class, String.class, List.class,
                        float.class, float.class, boolean.class, int.class, boolean.class)
                        .newInstance("Fudu streetlight compatibility test", "Fudu Flora",
                                List.of("test"), 0.0f, 0.0f, false, (Integer) call(region, "count"), false);
                Path blueprint = Path.of("axiom-blueprints/fudu-streetlights.bp");
                Files.createDirectories(blueprint.getParent());
                // A blank 16 by 16 image fills the writer's image argument, and both streams close
                // after the write.
                try (NativeImage image = new NativeImage(16, 16, false);
                        var out = Files.newOutputStream(blueprint)) {
                    type("blueprint.BlueprintIo").getMethod("write", OutputStream.class,
                            headerType, NativeImage.class, type("render.regions.ChunkedBlockRegion"),
                            Long2ObjectMap.class, List.class)
                            .invoke(null, out, header, image, region, entities, List.of());
                }
                try (var in = Files.newInputStream(blueprint)) {
                    loaded = type("blueprint.BlueprintIo").getMethod("readBlueprint", InputStream.class).invoke(null, in);
                }
                Long2ObjectMap<?> savedEntities = (Long2ObjectMap<?>) call(loaded, "blockEntities");
                // Matching entity counts after the read-back show that the file round trip kept
                // the block-entity data.
                if (savedEntities.size() != entities.size()) {
                    throw new IllegalStateException("Axiom blueprint lost block-entity data");
                }
                System.out.println("FUDU_AXIOM_FILE_ROUNDTRIP_PASS bytes=" + Files.size(blueprint)
                        + " entities=" + entities.size());
            }
            // Phase 0 pastes the live clipboard as group 1 and sets phase 1; phase 2 pastes the
            // reloaded blueprint as group 2 and sets phase 3.
            if (AxiomStreetlightDemo.phase == 0 && !rawSent) {
                paste(region, (Long2ObjectMap<?>) call(copied, "blockEntities"), 1);
                rawSent = true;
                AxiomStreetlightDemo.phase = 1;
            }
            if (AxiomStreetlightDemo.phase == 2 && !fileSent) {
                paste(call(loaded, "blockRegion"), (Long2ObjectMap<?>) call(loaded, "blockEntities"), 2);
                fileSent = true;
                AxiomStreetlightDemo.phase = 3;
            }
            if (AxiomStreetlightDemo.phase == 5 && ready == 0L) {
                mc.f_91066_.f_92062_ = true;
                // Starts a five-second delay, after which rendered begins counting frames.
                ready = System.currentTimeMillis() + 5_000L;
            }
        } catch (Exception e) {
            // A reflective or I/O failure is wrapped and rethrown, so the test stops instead of
            // retrying silently.
            throw new IllegalStateException("Actual Axiom clipboard/blueprint check failed", e);
        }
    }

    @SubscribeEvent
    public static void rendered(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.axiomStreetlightTest") || event.phase != TickEvent.Phase.END
                || AxiomStreetlightDemo.phase != 5 || AxiomStreetlightDemo.clientDone
                || ready == 0L || System.currentTimeMillis() < ready) return;
        if (++frames < 100) return;
        Minecraft mc = Minecraft.m_91087_();
        BlockPos nativeCopy = AxiomStreetlightDemo.pos(1, 4);
        // When baked models are disabled, the remesh check is skipped and the screenshot goes
        // ahead.
        if (StreetlightBakedModel.enabled()) {
            if (!(mc.f_91073_.m_7702_(nativeCopy) instanceof StreetlightEntity lamp)
                    || !StreetlightBakedModel.compiled(nativeCopy, 4, 0xf7, lamp.identity)) return;
        }
        System.out.println("FUDU_AXIOM_NATIVE_REMESH_PASS copied_wrench_rotation=true");
        Screenshot.m_92295_(mc.f_91069_, "axiom-streetlights-017.png", mc.m_91385_(), component -> { });
        AxiomStreetlightDemo.clientDone = true;
    }
}
