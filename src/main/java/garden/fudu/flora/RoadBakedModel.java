/*
 * Builds a block model whose quads come from a per-block voxel grid (RoadCell) passed in through
 * model data rather than from the block state. getModelData attaches the cell plus a Boundary
 * describing which pixels of each outer face the neighbours cover, and getQuads hands both to
 * mesh, which caches baked lists per cell and boundary. bake walks every face plane, keeps exposed
 * voxel faces, greedily merges same-material areas into rectangles and builds each quad from the
 * material's own model quads, while decals are clipped onto top faces through project and clip.
 * All cache access goes through synchronized static methods, and clear drops every cached mesh.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

public final class RoadBakedModel extends BakedModelWrapper<BakedModel> {
    /**
     * Weak keys let a cell's meshes be dropped once nothing else references the cell; the inner
     * map is keyed by Boundary value equality, so equal masks reuse one baked list.
     */
    private static final Map<RoadCell, Map<Boundary, List<BakedQuad>>> CACHE = new WeakHashMap<>();

    // Per-direction bitsets over face-local pixels (a + 16*b): set = hidden.
    record Boundary(List<BitSet> hidden) {
        /**
         * Each BitSet is cloned, so a caller changing its sets later cannot alter a Boundary
         * already used as a cache key or its hash.
         */
        Boundary {
            hidden = hidden.stream().map(b -> (BitSet) b.clone()).toList();
        }

        /**
         * Six empty masks, one per direction: nothing hidden, so every outer face that is
         * otherwise exposed is drawn.
         */
        static final Boundary OPEN = new Boundary(IntStream.range(0, 6).mapToObj(i -> new BitSet(16 * 16)).toList());

        /**
         * Masks are indexed by direction ordinal, matching the Direction.values() order in which
         * boundary builds them.
         */
        boolean hides(Direction d, int a, int b) {
            return hidden.get(d.ordinal()).get(b * 16 + a);
        }
    }

    // Which pixels of each face are covered by the neighbouring block, either
    // by a neighbouring road cell or by the neighbour's occlusion shape.
    static Boundary boundary(BlockAndTintGetter level, BlockPos pos) {
        // One 256-bit mask per direction, built in Direction.values() order.
        ArrayList<BitSet> masks = new ArrayList<>();
        for (Direction dir : Direction.values()) {
            BitSet mask = new BitSet(16 * 16);
            masks.add(mask);
            BlockPos at = pos.m_121945_(dir);
            BlockState state = level.m_8055_(at);
            RoadCell neighbor = level.m_7702_(at) instanceof RoadEntity e ? e.cell : null;
            // Non-road neighbours contribute the boxes of their occlusion shape.
            List<AABB> boxes = neighbor == null && state.m_60815_() ? state.m_60768_(level, at).m_83299_() : List.of();
            // The a/b pixel axes are the two axes after the face axis, cyclically: X faces use
            // a=Y, b=Z; Y faces a=Z, b=X; Z faces a=X, b=Y; bake uses the same mapping, so a
            // hidden bit lines up with the mask entry bake tests.
            int axis = dir.m_122434_() == Direction.Axis.X ? 0 : dir.m_122434_() == Direction.Axis.Y ? 1 : 2;
            int u = (axis + 1) % 3, v = (axis + 2) % 3;
            for (int b = 0; b < 16; b++) for (int a = 0; a < 16; a++) {
                int[] xyz = new int[3];
                // Samples the neighbour's layer that touches this block: coordinate 0 for a
                // positive direction, 15 for a negative one; e.g. EAST with a=3, b=5 tests
                // neighbour voxel (0,3,5) and sets bit 83.
                xyz[axis] = dir.m_122421_() == Direction.AxisDirection.POSITIVE ? 0 : 15;
                xyz[u] = a;
                xyz[v] = b;
                boolean filled = neighbor != null && neighbor.filled(xyz[0], xyz[1], xyz[2]);
                // The probe plane sits just inside the neighbour, so a box must reach into it
                // rather than only touch the shared face.
                double edge = dir.m_122421_() == Direction.AxisDirection.POSITIVE ? 1e-5 : 1 - 1e-5;
                double a0 = a / 16.0, a1 = (a + 1) / 16.0, b0 = b / 16.0, b1 = (b + 1) / 16.0;
                // A pixel counts as covered only if one single box spans the probe plane and the
                // whole 1/16 square [a0,a1]×[b0,b1]; pixels covered only by several boxes together
                // stay visible.
                if (!filled) filled = boxes.stream().anyMatch(box -> switch (axis) {
                    case 0 -> box.f_82288_ <= edge && box.f_82291_ >= edge && box.f_82289_ <= a0 && box.f_82292_ >= a1 && box.f_82290_ <= b0 && box.f_82293_ >= b1;
                    case 1 -> box.f_82289_ <= edge && box.f_82292_ >= edge && box.f_82290_ <= a0 && box.f_82293_ >= a1 && box.f_82288_ <= b0 && box.f_82291_ >= b1;
                    default -> box.f_82290_ <= edge && box.f_82293_ >= edge && box.f_82288_ <= a0 && box.f_82291_ >= a1 && box.f_82289_ <= b0 && box.f_82292_ >= b1;
                });
                if (filled) mask.set(b * 16 + a);
            }
        }
        return new Boundary(List.copyOf(masks));
    }

    /**
     * Carries the neighbour coverage from getModelData to getQuads.
     */
    private static final ModelProperty<Boundary> BOUNDARY = new ModelProperty<>();
    /**
     * Counts actual bakes, not cache hits.
     */
    public static long builds;
    /**
     * Filled only while the fudu.roadPreview system property is true; concurrent set because
     * getModelData runs without this class's lock.
     */
    public static final java.util.Set<BlockPos> COMPILED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public RoadBakedModel(BakedModel original) { super(original); }

    public static synchronized void clear() { CACHE.clear(); }

    /**
     * Meshes a cell as if no neighbour covered any face.
     */
    public static synchronized List<BakedQuad> mesh(RoadCell cell) { return mesh(cell, Boundary.OPEN); }

    static synchronized List<BakedQuad> mesh(RoadCell cell, Boundary boundary) {
        // At most four boundary variants survive per cell: the fifth distinct boundary wipes the
        // previous ones before being stored.
        Map<Boundary, List<BakedQuad>> variants = CACHE.computeIfAbsent(cell, c -> new HashMap<>());
        List<BakedQuad> old = variants.get(boundary);
        if (old != null) return old;
        if (variants.size() >= 4) variants.clear();   // keep only a few boundary variants per cell
        builds++;
        List<BakedQuad> result = bake(cell, boundary);
        variants.put(boundary, result);
        return result;
    }

    /**
     * Quads requested without model data come straight from the wrapped model.
     */
    @Override public List<BakedQuad> m_213637_(BlockState s, Direction side, RandomSource r) { return originalModel.m_213637_(s, side, r); }

    // The cell arrives as model data; only the unculled solid pass draws its mesh.
    @Override public List<BakedQuad> getQuads(BlockState s, Direction side, RandomSource r, ModelData data, RenderType type) {
        // Everything is emitted in the unculled pass; culled sides return nothing, and a null
        // render type is accepted as well as the one listed in getRenderTypes.
        if (side != null || type != null && type != RenderType.m_110457_()) return List.of();
        RoadCell cell = data.get(RoadEntity.CELL);
        // Without a cell there is nothing to draw; a missing boundary falls back to OPEN.
        return cell == null ? List.of() : mesh(cell, data.get(BOUNDARY) == null ? Boundary.OPEN : data.get(BOUNDARY));
    }

    @Override public ModelData getModelData(BlockAndTintGetter l, BlockPos p, BlockState s, ModelData data) {
        // Records the position only when the preview property is set.
        if (Boolean.getBoolean("fudu.roadPreview")) COMPILED.add(p.m_7949_());
        // Keeps incoming data if it already holds a cell, otherwise takes the block entity's model
        // data when the block entity is a RoadEntity.
        ModelData base = data.has(RoadEntity.CELL) ? data
                : l.m_7702_(p) instanceof RoadEntity e ? e.getModelData() : data;
        // The boundary is recomputed on each call, so a changed neighbour yields a different cache
        // key in mesh.
        return base.derive().with(BOUNDARY, boundary(l, p)).build();
    }
    /**
     * A single render type, the same one getQuads accepts.
     */
    @Override public ChunkRenderTypeSet getRenderTypes(BlockState s, RandomSource r, ModelData data) { return ChunkRenderTypeSet.of(RenderType.m_110457_()); }
    @Override public boolean m_7541_() { return false; }
    @Override public boolean useAmbientOcclusion(BlockState s) { return false; }
    @Override public boolean useAmbientOcclusion(BlockState s, RenderType r) { return false; }
    @Override public boolean m_7521_() { return false; }

    /**
     * Produces an unmodifiable list; results are shared through CACHE, so callers must not rely on
     * mutating them.
     */
    private static List<BakedQuad> bake(RoadCell cell, Boundary boundary) {
        ArrayList<BakedQuad> out = new ArrayList<>();
        for (Direction dir : Direction.values()) {
            // Seventeen planes per direction because sixteen voxel layers have seventeen face
            // positions along an axis.
            for (int plane = 0; plane <= 16; plane++) {
                BlockState[] mask = new BlockState[16 * 16];
                int axis = dir.m_122434_() == Direction.Axis.X ? 0 : dir.m_122434_() == Direction.Axis.Y ? 1 : 2;
                int u = (axis + 1) % 3, v = (axis + 2) % 3;
                for (int a = 0; a < 16; a++) for (int b = 0; b < 16; b++) {
                    int[] xyz = new int[3];
                    // A positive face at plane p belongs to voxel layer p-1 (its far side), a
                    // negative face to layer p (its near side).
                    xyz[axis] = dir.m_122421_() == Direction.AxisDirection.POSITIVE ? plane - 1 : plane;
                    xyz[u] = a;
                    xyz[v] = b;
                    // A voxel face is kept when the voxel is filled, it is either inside the block
                    // or its pixel is not hidden by the boundary, a top face on the block's top
                    // plane also passes exposedTop, and the next voxel along the normal is empty;
                    // material is chosen per x/z column.
                    if (cell.filled(xyz[0], xyz[1], xyz[2])
                            && ((plane != 0 || dir.m_122421_() != Direction.AxisDirection.NEGATIVE)
                                && (plane != 16 || dir.m_122421_() != Direction.AxisDirection.POSITIVE)
                                || !boundary.hides(dir, a, b))
                            && (dir != Direction.UP || plane != 16 || cell.exposedTop(xyz[0], xyz[2]))
                            && !cell.filled(xyz[0] + dir.m_122429_(), xyz[1] + dir.m_122430_(), xyz[2] + dir.m_122431_()))
                        mask[b * 16 + a] = cell.material(xyz[0], xyz[2]);
                }
                // Greedy merge: one quad per maximal same-material rectangle.
                for (int b = 0; b < 16; b++) for (int a = 0; a < 16; a++) {
                    BlockState s = mask[b * 16 + a];
                    if (s == null) continue;
                    // Grows the run along a first, then adds rows along b while the full run
                    // matches; materials are compared by reference.
                    int endA = a + 1, endB = b + 1;
                    while (endA < 16 && mask[b * 16 + endA] == s) endA++;
                    outer: while (endB < 16) {
                        for (int aa = a; aa < endA; aa++)
                            if (mask[endB * 16 + aa] != s) break outer;
                        endB++;
                    }
                    // Consumed cells are cleared so later scan positions skip them; e.g. a face
                    // all of one material becomes a single 0–1 quad.
                    for (int bb = b; bb < endB; bb++) for (int aa = a; aa < endA; aa++) mask[bb * 16 + aa] = null;
                    float[] lo = new float[3], hi = new float[3];
                    // Rectangle corners in block units, with the face axis fixed at plane/16.
                    lo[axis] = hi[axis] = plane / 16.0f;
                    lo[u] = a / 16.0f; hi[u] = endA / 16.0f;
                    lo[v] = b / 16.0f; hi[v] = endB / 16.0f;
                    // One quad per source quad layer, each offset a further
                    // 0.0002 along the face normal to avoid z-fighting.
                    List<BakedQuad> layers = sources(s, dir);
                    // A material whose model has no quads for this face still gets one quad using
                    // the sprite of its own model.
                    if (layers.isEmpty()) out.add(quad(s, dir, lo, hi, null, 0));
                    else for (int layer = 0; layer < layers.size(); layer++)
                        out.add(quad(s, dir, lo, hi, layers.get(layer), layer * 0.0002f));
                    // On top faces, project each decal's up quads onto the rectangle.
                    if (dir == Direction.UP) for (RoadCell.Decal decal : cell.decals()) {
                        for (BakedQuad q : sources(decal.state(), Direction.UP))
                            project(out, q, decal, lo, hi);
                    }
                }
            }
        }
        return List.copyOf(out);
    }

    // Quads of the state's model facing `face`: the culled ones for that face,
    // then the unculled ones whose direction is `face`.
    static List<BakedQuad> sources(BlockState state, Direction face) {
        // Quads come from the block model for the state, queried without world position.
        BakedModel model = net.minecraft.client.Minecraft.m_91087_().m_91289_().m_110910_(state);
        ArrayList<BakedQuad> out = new ArrayList<>();
        RandomSource r = RandomSource.m_216335_(0);
        out.addAll(model.m_213637_(state, face, r));
        // Unculled quads are filtered by their own direction, so side-facing geometry is not mixed
        // in.
        for (BakedQuad q : model.m_213637_(state, null, RandomSource.m_216335_(0)))
            if (q.m_111306_() == face) out.add(q);
        // Paving is drawn as one full-face quad with the first quad's sprite,
        // mapped without the source quad's UVs.
        if (isPaving(state) && !out.isEmpty()) return List.of(quad(state, face, new float[]{0, 0, 0}, new float[]{1, 1, 1}, out.get(0), 0, false));
        return out;
    }

    private static boolean isPaving(BlockState s) {
        // Paving is recognised by block class only; these three types get the whole-face treatment
        // in sources.
        return s.m_60734_() instanceof PavingTileBlock
                || s.m_60734_() instanceof PavingTileBlock.Slab
                || s.m_60734_() instanceof SidewalkWorks.Thin;
    }

    /**
     * A polygon corner on the horizontal plane with its texture coordinates; y is fixed later at
     * emit time.
     */
    private record Vertex(float x, float z, float u, float v) {
        Vertex lerp(Vertex b, float t) {
            return new Vertex(x + (b.x - x) * t, z + (b.z - z) * t,
                    u + (b.u - u) * t, v + (b.v - v) * t);
        }
    }

    /**
     * Keeps the part of a convex polygon on one side of a vertical line x=edge or z=edge, walking
     * each edge from the previous vertex.
     */
    private static List<Vertex> clip(List<Vertex> polygon, int axis, float edge, boolean greater) {
        ArrayList<Vertex> out = new ArrayList<>();
        if (polygon.isEmpty()) return out;
        Vertex a = polygon.get(polygon.size() - 1);
        float av = (axis == 0 ? a.x : a.z) - edge;
        // A 1e-7 tolerance treats vertices on the line as inside, so edges lying along it are not
        // split.
        boolean ain = greater ? av >= -1e-7f : av <= 1e-7f;
        for (Vertex b : polygon) {
            float bv = (axis == 0 ? b.x : b.z) - edge;
            boolean bin = greater ? bv >= -1e-7f : bv <= 1e-7f;
            // Crossing edges get the intersection point: a.x=0.2, b.x=0.6, edge 0.5 gives av=-0.3,
            // bv=0.1, t=0.75, x=0.5.
            if (ain != bin) out.add(a.lerp(b, av / (av - bv)));
            if (bin) out.add(b);
            a = b;
            av = bv;
            ain = bin;
        }
        return out;
    }

    // Shift a decal's up quad by the decal offset, clip it to the rectangle
    // in x/z and fan it into triangles just above the top face (y = hi + 0.001).
    private static void project(List<BakedQuad> out, BakedQuad source, RoadCell.Decal decal,
                                float[] lo, float[] hi) {
        int[] raw = source.m_111303_();
        // Stride is derived from the source quad's array length; offsets 0 and 2 are read as x and
        // z, 4 and 5 as u and v.
        int stride = raw.length / 4;
        List<Vertex> polygon = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int at = i * stride;
            polygon.add(new Vertex(Float.intBitsToFloat(raw[at]) + decal.x(),
                    Float.intBitsToFloat(raw[at + 2]) + decal.z(),
                    Float.intBitsToFloat(raw[at + 4]),
                    Float.intBitsToFloat(raw[at + 5])));
        }
        // Four clips trim the shifted decal to the rectangle in x and z; UVs are interpolated
        // along with position.
        polygon = clip(polygon, 0, lo[0], true);
        polygon = clip(polygon, 0, hi[0], false);
        polygon = clip(polygon, 1, lo[2], true);
        polygon = clip(polygon, 1, hi[2], false);
        // Fewer than three corners leaves no area, so nothing is emitted.
        if (polygon.size() < 3) return;
        // Fans from the first corner: an n-sided clipped polygon gives n-2 triangles.
        for (int i = 1; i < polygon.size() - 1; i++) {
            Vertex a = polygon.get(0), b = polygon.get(i), c = polygon.get(i + 1);
            if (Math.abs((b.x - a.x) * (c.z - a.z) - (b.z - a.z) * (c.x - a.x)) < 1e-9)
                continue;   // skip degenerate fan triangles
            // Each triangle is stored as a quad with its last corner repeated.
            List<Vertex> vertices = List.of(a, b, c, c);
            int[] data = new int[32];
            for (int n = 0; n < 4; n++) {
                Vertex v = vertices.get(n);
                int at = n * 8;
                data[at] = Float.floatToRawIntBits(v.x);
                // Lifted 0.001 above the face plane so the decal draws over the road surface.
                data[at + 1] = Float.floatToRawIntBits(hi[1] + 0.001f);
                data[at + 2] = Float.floatToRawIntBits(v.z);
                // White colour; the light slot stays zero.
                data[at + 3] = 0xFFFFFFFF;
                data[at + 4] = Float.floatToRawIntBits(v.u);
                data[at + 5] = Float.floatToRawIntBits(v.v);
                data[at + 7] = 0x7F00;   // +Y normal
            }
            // Sprite comes from the decal's source quad, and tint index is -1.
            out.add(new BakedQuad(data, -1, Direction.UP, source.m_173410_(), true));
        }
    }

    /**
     * Defaults to mapping UVs from the source quad when one is given.
     */
    private static BakedQuad quad(BlockState state, Direction d, float[] lo, float[] hi, BakedQuad source, float offset) {
        return quad(state, d, lo, hi, source, offset, true);
    }

    private static BakedQuad quad(BlockState state, Direction d, float[] lo, float[] hi, BakedQuad source, float offset, boolean sourceUV) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = source == null
                ? mc.m_91289_().m_110910_(state).m_6160_() : source.m_173410_();
        float x0 = lo[0], y0 = lo[1], z0 = lo[2], x1 = hi[0], y1 = hi[1], z1 = hi[2];
        // Corner order per face is fixed here and the UV and normal code below follow it.
        float[][] points = switch (d) {
            case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case DOWN -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case NORTH -> new float[][]{{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}};
            case SOUTH -> new float[][]{{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}};
            case WEST -> new float[][]{{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}};
            case EAST -> new float[][]{{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}};
        };
        // Tint from the source quad via the block colors; -1 (untinted)
        // means white. Packed as ABGR.
        int tint = -1;
        // Tint is evaluated once at bake time against the origin position, so it is not
        // per-position; it needs a loaded level.
        if (source != null && source.m_111304_() && mc.f_91073_ != null) {
            tint = mc.m_91298_().m_92577_(state, mc.f_91073_, net.minecraft.core.BlockPos.f_121853_, source.m_111305_());
        }
        int rgb = tint == -1 ? 0xFFFFFF : tint;
        // Reorders 0xRRGGBB into ABGR with full alpha: 0x336699 becomes 0xFF996633.
        int color = 0xFF000000 | (rgb & 0xFF) << 16 | (rgb & 0xFF00) | (rgb >> 16 & 0xFF);
        // Each normal component times 127, one byte each: DOWN gives 0x8100, EAST 0x7F.
        int normal = d.m_122429_() * 127 & 0xFF | (d.m_122430_() * 127 & 0xFF) << 8 | (d.m_122431_() * 127 & 0xFF) << 16;
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            int at = i * 8;
            // Offset pushes the whole quad along the face normal; UVs below use the unshifted
            // corners.
            for (int j = 0; j < 3; j++) data[at + j] = Float.floatToRawIntBits(points[i][j]
                    + offset * (j == 0 ? d.m_122429_() : j == 1 ? d.m_122430_() : d.m_122431_()));
            data[at + 3] = color;
            // Default planar mapping: X faces use z and 1−y, Y faces x and z, Z faces x and 1−y.
            double u = d.m_122434_() == Direction.Axis.X ? points[i][2] : points[i][0];
            double v = d.m_122434_() == Direction.Axis.Y ? points[i][2] : 1 - points[i][1];
            // Without source UVs, top and bottom faces rotate with the
            // state's horizontal facing.
            float su = sprite.m_118367_(u * 16), sv = sprite.m_118393_(v * 16);
            // Only applied when source UVs are off and the state has a horizontal facing; NORTH or
            // no facing leaves the mapping unrotated.
            if (!sourceUV && d.m_122434_() == Direction.Axis.Y && state.m_61138_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_)) {
                Direction facing = state.m_61143_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_);
                double oldU = u;
                switch (facing) {
                    // SOUTH turns the texture 180°; WEST and EAST turn it 90° each way, e.g. WEST
                    // maps (0.25,0) to (1,0.25).
                    case SOUTH -> { u = 1 - u; v = 1 - v; }
                    case WEST -> { u = 1 - v; v = oldU; }
                    case EAST -> { u = v; v = 1 - oldU; }
                    default -> {}
                }
                su = sprite.m_118367_(u * 16);
                sv = sprite.m_118393_(v * 16);
            }
            // Map UVs from the source quad by projecting the point onto its
            // two edges leaving vertex 0.
            if (source != null && sourceUV) {
                // Assumes the source is a parallelogram: position along the edge to vertex 1 and
                // the edge to vertex 3 decides the UV blend.
                int[] raw = source.m_111303_();
                int stride = raw.length / 4;
                double wa = 0, wb = 0, na = 0, nb = 0;
                for (int k = 0; k < 3; k++) {
                    double o = Float.intBitsToFloat(raw[k]);
                    // Each dot product divided by that edge's squared length gives a fraction of
                    // the edge.
                    double ea = Float.intBitsToFloat(raw[stride + k]) - o;
                    double eb = Float.intBitsToFloat(raw[stride * 3 + k]) - o;
                    wa += (points[i][k] - o) * ea;
                    wb += (points[i][k] - o) * eb;
                    na += ea * ea;
                    nb += eb * eb;
                }
                // A degenerate source edge skips the projection and keeps the sprite-based UVs
                // computed above.
                if (na > 1e-8 && nb > 1e-8) {
                    // A point halfway along the first edge and a quarter along the other gets u0 +
                    // 0.5·(u1−u0) + 0.25·(u3−u0), and likewise for v.
                    su = (float) (Float.intBitsToFloat(raw[4])
                            + (Float.intBitsToFloat(raw[stride + 4]) - Float.intBitsToFloat(raw[4])) * wa / na
                            + (Float.intBitsToFloat(raw[stride * 3 + 4]) - Float.intBitsToFloat(raw[4])) * wb / nb);
                    sv = (float) (Float.intBitsToFloat(raw[5])
                            + (Float.intBitsToFloat(raw[stride + 5]) - Float.intBitsToFloat(raw[5])) * wa / na
                            + (Float.intBitsToFloat(raw[stride * 3 + 5]) - Float.intBitsToFloat(raw[5])) * wb / nb);
                }
            }
            data[at + 4] = Float.floatToRawIntBits(su);
            data[at + 5] = Float.floatToRawIntBits(sv);
            data[at + 7] = normal;
        }
        // Tint index -1 because any tint is already baked into the vertex colour.
        return new BakedQuad(data, -1, d, sprite, true);
    }
}
