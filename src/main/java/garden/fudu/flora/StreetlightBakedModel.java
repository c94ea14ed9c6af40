/*
 * Wraps the streetlight block model so that, on supported renderers, each block of a lamp draws
 * its own slice of a precomputed whole-lamp mesh from StreetlightRenderMesh. getQuads takes the
 * part to draw from the Axiom preview, or from the ModelData that getModelData pulls off the block
 * entity. It fetches that part's quads through a two-level cache and swaps glowing lenses for dark
 * copies when the state is unlit. The older quad method instead returns the whole lamp merged into
 * one list. Every cache is static, guarded by the class monitor and emptied together by clear().
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.fml.ModList;

/** Modern Forge path: render the canonical copied part as static streetlight mesh. */
public final class StreetlightBakedModel extends BakedModelWrapper<BakedModel> {
    private static final boolean PROFILE = Boolean.getBoolean("fudu.streetlightPerfTest");
    /**
     * Access-ordered LinkedHashMap used as an LRU of whole-lamp meshes: past 64 entries the least
     * recently read one is dropped. Keys are style * 720 + step, so style 3 at step 90 gives 2250;
     * keys stay distinct while step stays within 0 to 719.
     */
    private static final Map<Integer, Map<BlockPos, List<BakedQuad>>> CACHE = new LinkedHashMap<>(64, .75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Integer, Map<BlockPos, List<BakedQuad>>> eldest) { return size() > 64; }
    };
    /**
     * Weakly keyed by part, so a part's quads stay reachable as long as the part object does,
     * whether or not CACHE has evicted the whole mesh.
     */
    private static final Map<StreetlightModelData.Part, List<BakedQuad>> PART_CACHE = new java.util.WeakHashMap<>();
    /**
     * Unlit variants of part quad lists, built quad by quad through unlit().
     */
    private static final Map<StreetlightModelData.Part, List<BakedQuad>> OFF_CACHE = new java.util.WeakHashMap<>();
    /**
     * Memoises unlit() per source quad, so each lens quad is re-textured once.
     */
    private static final Map<BakedQuad, BakedQuad> OFF_QUADS = new java.util.WeakHashMap<>();
    private static final Map<Integer, List<BakedQuad>> PREVIEW_CACHE = new LinkedHashMap<>(32, .75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Integer, List<BakedQuad>> eldest) { return size() > 32; }
    };
    private static final boolean SUPPORTED = supportsModelData();

    /**
     * True when Embeddium exposes getModelDataForSection(ClientLevel, SectionPos). Otherwise it is
     * true only if none of Embeddium, Rubidium or Sodium is loaded, or if Lazurite is; the &&
     * group binds before ||, so Lazurite alone overrides the other three.
     */
    private static boolean supportsModelData() {
        if (ModList.get().isLoaded("embeddium")) {
            try {
                Class.forName("org.embeddedt.embeddium.model.ModelDataSnapshotter", false, StreetlightBakedModel.class.getClassLoader())
                        .getMethod("getModelDataForSection", ClientLevel.class, SectionPos.class);
                return true;
            } catch (ReflectiveOperationException | LinkageError ignored) { }
        }
        /* Sodium-family renderers without Embeddium's section model-data
         * snapshotter are not supported; Lazurite is allowed regardless. */
        return !ModList.get().isLoaded("embeddium")
                && !ModList.get().isLoaded("rubidium")
                && !ModList.get().isLoaded("sodium")
                || ModList.get().isLoaded("lazurite");
    }
    private static final boolean VERIFY = Boolean.getBoolean("fudu.worldTest");
    private static final Map<BlockPos, StreetlightModelData.Part> compiledParts = new ConcurrentHashMap<>();
    public static long builds, quadsRequested;

    public StreetlightBakedModel(BakedModel original) { super(original); }
    public static boolean nativeSupported() { return SUPPORTED; }
    /**
     * With the perf-test flag set, the native path stays off until the perf scene reaches phase 4,
     * unless the native-only property is also set; without the flag only SUPPORTED decides.
     */
    public static boolean enabled() { return SUPPORTED && (!PROFILE
            || Boolean.getBoolean("fudu.streetlightNativeOnly")
            || StreetlightPerfScene.phase >= 4); }
    /**
     * All five caches are emptied together, so no cache keeps quads built before the call.
     */
    public static synchronized void clear() { CACHE.clear(); PART_CACHE.clear();
        PREVIEW_CACHE.clear(); OFF_CACHE.clear(); OFF_QUADS.clear(); }

    /**
     * A quad whose sprite path is not one of the two glow textures comes back as the same
     * instance, so lit and unlit lists share every non-lens quad.
     */
    static synchronized BakedQuad unlit(BakedQuad source) {
        String texture = source.m_173410_().m_245424_().m_246162_().m_135815_();
        if (!texture.equals("block/streetlight_glow")
                && !texture.equals("block/streetlight_glow_white")) return source;
        return OFF_QUADS.computeIfAbsent(source, quad -> {
            TextureAtlasSprite original = quad.m_173410_();
            TextureAtlasSprite replacement = Minecraft.m_91087_()
                    .m_91258_(TextureAtlas.f_118259_)
                    .apply(new ResourceLocation("fudu_flora", texture + "_off"));
            // The vertex array is copied so the cached lit quad keeps its data. Each vertex spans
            // a quarter of the array; ints 4 and 5 hold U and V as float bits, and int 6 holds the
            // packed light.
            int[] data = quad.m_111303_().clone();
            int stride = data.length / 4;
            for (int vertex = 0; vertex < 4; ++vertex) {
                int index = vertex * stride;
                // Turns the atlas coordinate into a 0 to 16 position within the source sprite,
                // then maps it into the replacement sprite. For example, U 0.30 in a sprite
                // spanning 0.25 to 0.35 gives 8, the middle of the _off sprite.
                float u = (Float.intBitsToFloat(data[index + 4]) - original.m_118409_())
                        / (original.m_118410_() - original.m_118409_()) * 16f;
                float v = (Float.intBitsToFloat(data[index + 5]) - original.m_118411_())
                        / (original.m_118412_() - original.m_118411_()) * 16f;
                data[index + 4] = Float.floatToRawIntBits(replacement.m_118367_(u));
                data[index + 5] = Float.floatToRawIntBits(replacement.m_118393_(v));
                // Zeroing the light value drops the fixed brightness the lit lens carries;
                // positions stay untouched.
                data[index + 6] = 0;
            }
            return new BakedQuad(data, quad.m_111305_(), quad.m_111306_(), replacement, true);
        });
    }

    @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        // An active Axiom preview part replaces the normal model, and only the unsided list
        // carries it.
        StreetlightModelData.Part axiomPart = StreetlightAxiomPreview.part();
        if (axiomPart != null) return side == null ? geometry(axiomPart) : List.of();
        if (state == null || !enabled() || !(state.m_60734_() instanceof StreetlightBlock block)) {
            return originalModel.m_213637_(state, side, random);
        }
        // Streetlights give nothing on sided lists. Unsided, a block with a non-negative style
        // shows the whole lamp turned by its facing, with frame times 180 as the yaw.
        return side == null && block.style >= 0
                ? preview(block.style, StreetlightPathPlan.frame(state.m_61143_(StreetlightBlock.FACING)) * 180)
                : List.of();
    }

    /** Whole-lamp mesh as one block's quad list, each part moved by its offset;
     * dropped by clear(). */
    private static synchronized List<BakedQuad> preview(int style, int yaw) {
        // Each vertex's first three ints are float coordinates. Adding the part's offset places
        // every part around this one block, so x 0.5 in the part at offset (1, 2, 0) becomes 1.5.
        return PREVIEW_CACHE.computeIfAbsent(style * 720 + yaw, key -> {
            java.util.ArrayList<BakedQuad> out = new java.util.ArrayList<>();
            for (var entry : geometry(style, yaw).entrySet()) for (BakedQuad source : entry.getValue()) {
                int[] data = source.m_111303_().clone();
                int stride = data.length / 4;
                for (int vertex = 0; vertex < 4; ++vertex) {
                    int index = vertex * stride;
                    data[index] = Float.floatToRawIntBits(Float.intBitsToFloat(data[index]) + entry.getKey().m_123341_());
                    data[index + 1] = Float.floatToRawIntBits(Float.intBitsToFloat(data[index + 1]) + entry.getKey().m_123342_());
                    data[index + 2] = Float.floatToRawIntBits(Float.intBitsToFloat(data[index + 2]) + entry.getKey().m_123343_());
                }
                out.add(new BakedQuad(data, source.m_111305_(), source.m_111306_(),
                        source.m_173410_(), source.m_111307_()));
            }
            // The cached list is immutable, so callers cannot alter shared geometry.
            return List.copyOf(out);
        });
    }

    /** Whether this exact part was last rendered at the position; only tracked in world tests. */
    public static boolean compiled(BlockPos position, int style, int yaw, UUID availability) {
        StreetlightModelData.Part part = compiledParts.get(position);
        // compiledParts is filled only when fudu.worldTest is set, so without that property this
        // always returns false.
        return part != null && part.style() == style && part.step() == yaw && part.identity().equals(availability);
    }

    private static synchronized Map<BlockPos, List<BakedQuad>> geometry(int style, int step) {
        return CACHE.computeIfAbsent(style * 720 + step, key -> {
            // Counted so that validatePartCache can detect whole-mesh rebuilds.
            ++builds;
            return StreetlightRenderMesh.terrain(style, step);
        });
    }

    /** Caches each loaded part's quads so they outlive eviction of the
     * whole-lamp mesh from the shared LRU. */
    private static synchronized List<BakedQuad> geometry(StreetlightModelData.Part part) {
        // With the reference property set, the part cache is bypassed and each call goes to the
        // LRU, which may rebuild an evicted mesh.
        if (Boolean.getBoolean("fudu.streetlightReference018")) {
            Map<BlockPos, List<BakedQuad>> whole = geometry(part.style(), part.step());
            return whole.getOrDefault(part.offset(), List.of());
        }
        List<BakedQuad> cached = PART_CACHE.get(part);
        if (cached != null) return cached;
        Map<BlockPos, List<BakedQuad>> whole = geometry(part.style(), part.step());
        // A part whose offset has no quads in the mesh is cached as an empty list.
        List<BakedQuad> quads = whole.getOrDefault(part.offset(), List.of());
        PART_CACHE.put(part, quads);
        return quads;
    }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side,
            RandomSource random, ModelData data, RenderType layer) {
        // Quads are produced only for the unsided request, and only for the one layer
        // getRenderTypes reports or when no layer is named; every other request gets an empty
        // list.
        if (side != null || !enabled() || layer != null && layer != RenderType.m_110451_()) return List.of();
        StreetlightModelData.Part key = StreetlightAxiomPreview.part();
        // The Axiom preview part takes precedence over the part stored in model data; with
        // neither, nothing renders.
        if (key == null) key = data.get(StreetlightModelData.PART);
        if (key == null) return List.of();
        List<BakedQuad> integrated = geometry(key);
        // A null state counts as lit. The lit list is copied into a final local because integrated
        // is reassigned, and the block holds the class monitor that unlit() also takes while
        // OFF_CACHE is filled.
        if (state != null && !state.m_61143_(StreetlightBlock.LIT)) {
            synchronized (StreetlightBakedModel.class) {
                List<BakedQuad> lit = integrated;
                integrated = OFF_CACHE.computeIfAbsent(key, ignored ->
                        lit.stream().map(StreetlightBakedModel::unlit).toList());
            }
        }
        if (PROFILE) quadsRequested += integrated.size();
        // Records a position only if it produced geometry, and only under the world-test flag, for
        // compiled().
        if (VERIFY && !integrated.isEmpty()) compiledParts.put(key.position(), key);
        return integrated;
    }
    /**
     * Builds 72 parts at steps 0 to 355, eight more than CACHE holds, so some whole meshes are
     * evicted. The second pass must still return the identical list objects with no new build, and
     * after clear() a new list must be built.
     */
    static void validatePartCache() {
        java.util.ArrayList<StreetlightModelData.Part> parts = new java.util.ArrayList<>();
        java.util.ArrayList<java.util.List<BakedQuad>> expected = new java.util.ArrayList<>();
        clear();
        for (int i = 0; i < 72; ++i) {
            StreetlightModelData.Part part = new StreetlightModelData.Part(0, i * 5,
                    BlockPos.f_121853_, new BlockPos(i, 80, 0), java.util.UUID.randomUUID());
            parts.add(part);
            expected.add(geometry(part));
        }
        // Snapshot of the build counter; any whole-mesh rebuild during the second pass raises it.
        long whole = builds;
        for (int i = 0; i < parts.size(); ++i)
            if (geometry(parts.get(i)) != expected.get(i))
                throw new IllegalStateException("Loaded part mesh rebuilt after LRU eviction");
        if (builds != whole) throw new IllegalStateException("Relighting 72 loaded variants rebuilt whole-lamp meshes");
        /* clear() must drop cached part meshes so a reload rebuilds them. */
        clear();
        List<BakedQuad> fresh = geometry(parts.get(0));
        // Compared by identity: an equal but newly built list passes, and only the retained
        // instance fails.
        if (fresh == expected.get(0)) throw new IllegalStateException("Texture reload retained stale part mesh");
        clear();
        System.out.println("FUDU_STREETLIGHT_PART_CACHE_PASS loaded_variants=72 shared_lru_capacity=64 warm_mesh_rebuilds=0 reload_invalidates=true");
    }
    /** Checks that unlit lenses switch to the _off texture and lose full
     * brightness without moving any vertex. */
    static void validateDaylight() {
        // Only this wrapper's own getQuads logic is exercised, so the wrapped model's quads do not
        // matter.
        StreetlightBakedModel model = new StreetlightBakedModel(
                Minecraft.m_91087_().m_91304_().m_119409_());
        int lens = 0;
        for (int style = 0; style < Streetlights.IDS.length; ++style) {
            boolean seen = false;
            BlockState state = Streetlights.block(style).m_49966_();
            // Only luminous cells of the plan at step 247 are tested, each as a part whose offset
            // and position are both the cell key.
            for (var cell : StreetlightGeometry.plan(style, 247).cells().entrySet()) {
                if (!cell.getValue().luminous()) continue;
                StreetlightModelData.Part part = new StreetlightModelData.Part(
                        style, 247, cell.getKey(), cell.getKey(), UUID.randomUUID());
                net.minecraftforge.client.model.data.ModelData data =
                        net.minecraftforge.client.model.data.ModelData.builder()
                                .with(StreetlightModelData.PART, part).build();
                List<BakedQuad> lit = model.getQuads(state.m_61124_(StreetlightBlock.LIT, true),
                        null, RandomSource.m_216335_(0), data, RenderType.m_110451_());
                List<BakedQuad> unlit = model.getQuads(state.m_61124_(StreetlightBlock.LIT, false),
                        null, RandomSource.m_216335_(0), data, RenderType.m_110451_());
                // Lit and unlit lists are compared index by index, which relies on unlit() mapping
                // quad for quad in order.
                if (lit.size() != unlit.size()) throw new IllegalStateException("Daylight changed streetlight geometry");
                for (int quad = 0; quad < lit.size(); ++quad) {
                    BakedQuad unchanged = lit.get(quad);
                    if (!unchanged.m_173410_().m_245424_().m_246162_().m_135815_().contains("streetlight_glow")) continue;
                    BakedQuad changed = unlit.get(quad);
                    seen = true;
                    ++lens;
                    if (!changed.m_173410_().m_245424_().m_246162_().m_135815_().endsWith("_off"))
                        throw new IllegalStateException("Daytime lens still uses illuminated texture");
                    for (int vertex = 0; vertex < 4; ++vertex) {
                        // Assumes eight ints per vertex: indices 0 to 2 are the position and 6 is
                        // the light value, as unlit() writes them.
                        int index = vertex * 8;
                        if (changed.m_111303_()[index + 6] != 0)
                            throw new IllegalStateException("Daytime lens remains full bright");
                        for (int axis = 0; axis < 3; ++axis)
                            if (unchanged.m_111303_()[index + axis] != changed.m_111303_()[index + axis])
                                throw new IllegalStateException("Daylight moved a streetlight vertex");
                    }
                }
            }
            // Each style must show at least one glow quad, so a style without a lens fails instead
            // of passing with nothing checked.
            if (!seen) throw new IllegalStateException("No daylight lens tested for style " + style);
        }
        System.out.println("FUDU_STREETLIGHT_DAY_MESH_PASS styles=35 dark_lens_quads=" + lens
                + " positions_unchanged=true full_bright_removed=true");
    }

    /** Supplied part data wins; otherwise the block entity's own model data is used. */
    @Override public net.minecraftforge.client.model.data.ModelData getModelData(BlockAndTintGetter world,
            BlockPos position, BlockState state, net.minecraftforge.client.model.data.ModelData data) {
        // Any other block entity, or none at all, leaves the incoming data as it was.
        if (data.has(StreetlightModelData.PART)) return data;
        return world.m_7702_(position) instanceof StreetlightEntity light ? light.getModelData() : data;
    }

    /** The whole part renders in a single layer. */
    @Override public net.minecraftforge.client.ChunkRenderTypeSet getRenderTypes(
            BlockState state, RandomSource random, net.minecraftforge.client.model.data.ModelData data) {
        // Reporting only this layer matches the filter in getQuads, which returns nothing for any
        // other named layer.
        return net.minecraftforge.client.ChunkRenderTypeSet.of(RenderType.m_110451_());
    }

    /** Ambient occlusion stays off in every variant. */
    @Override public boolean m_7541_() { return false; }
    @Override public boolean useAmbientOcclusion(BlockState state) { return false; }
    @Override public boolean useAmbientOcclusion(BlockState state, RenderType renderType) { return false; }
    @Override public boolean m_7521_() { return false; }
}
