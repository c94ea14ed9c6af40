/*
 * Builds a cached quad mesh for each streetlight style from its boxes and draws it with per-piece
 * values sampled from the world. mesh(style) turns every box face into BakedQuads, either dropping
 * faces that another box fully covers or trimming them to the rectangles StreetlightFaceOcclusion
 * reports as exposed. It stores the result in a static array until clear(). The entity draw keeps
 * a Lighting per entity in a weak map and rebuilds it when style, step, origin or mesh change.
 * terrain splits the rotated mesh into block cells, and validate checks clipping, coplanar overlap
 * and that split.
 */
package garden.fudu.flora;

import com.google.gson.Gson;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class StreetlightRenderMesh {
    /**
     * A Piece holds one box with its kept quads. Boxes left with no quads get no Piece, so a piece
     * index is not a box index.
     */
    private record Piece(StreetlightGeometry.Box box, BakedQuad[] faces) {}

    /**
     * faces counts submitted quads, and one clipped face can yield several. originalFaces is six
     * per box. referenceArea sums the full areas of faces with any exposed part. submittedArea
     * sums the visible patches, and trimmedFaces counts faces whose patches cover less than the
     * whole face.
     */
    private record Mesh(
            List<Piece> pieces, int faces, int originalFaces,
            double referenceArea, double submittedArea, int trimmedFaces) {
    }

    /**
     * There is one slot per style, filled lazily by mesh and emptied by clear.
     */
    private static final Mesh[] meshes = new Mesh[StreetlightGeometry.STYLES.size()];
    /**
     * The map is keyed weakly by entity, so an entry can be dropped once nothing else references
     * its entity.
     */
    private static final Map<StreetlightEntity, Lighting> lighting = new WeakHashMap<>();
    /**
     * This array of ones is shared by every quad submission and is never written.
     */
    private static final float[] ONES = {1, 1, 1, 1};
    /**
     * Used as the light argument for luminous pieces and whenever there is no Lighting data. draw
     * never fills this array; it only points light back at quadLight.
     */
    private static final int[] FULL = {15728880, 15728880, 15728880, 15728880};
    /**
     * Read once at class load. The two public counters below only increase while the property is
     * true.
     */
    private static final boolean PROFILE = Boolean.getBoolean("fudu.streetlightPerfTest");
    public static long submittedQuads, lightQueries;

    /**
     * Holds, for one placement (style, step, origin) and one mesh, the cell each non-luminous
     * piece samples and the values last read there. Pieces whose centres share a cell share one
     * sample, so each update makes one query per distinct cell, not per piece.
     */
    private static final class Lighting {
        final int style, step;
        final BlockPos origin;
        final Mesh mesh;
        final BlockPos[] samples;
        final int[] indices, packed, quadLight = new int[4];
        /**
         * Starting at Long.MIN_VALUE makes time < next false, so the first update always reads.
         */
        long next = Long.MIN_VALUE;

        Lighting(int style, int step, BlockPos origin, Mesh mesh) {
            this.style = style;
            this.step = step;
            this.origin = origin;
            this.mesh = mesh;
            // This array runs parallel to mesh.pieces and holds an index into samples and packed,
            // or -1 for luminous pieces.
            indices = new int[mesh.pieces.size()];
            // The map keeps insertion order, so the index given to each cell stays equal to its
            // position in samples.
            LinkedHashMap<BlockPos, Integer> unique = new LinkedHashMap<>();
            // step is in half-degree units, as in terrain: step 180 gives 90 degrees, so c = 0 and
            // s = 1.
            double a = Math.toRadians(step * 0.5D), c = Math.cos(a), s = Math.sin(a);
            for (int i = 0; i < indices.length; i++) {
                StreetlightGeometry.Box b = mesh.pieces.get(i).box;
                if (b.luminous()) {
                    indices[i] = -1;
                    continue;
                }
                // Rotates the piece centre about x = z = 0 and then shifts it by half a block. For
                // example, centre x = 1, z = 0 at step 180 becomes x = 0.5, z = 1.5.
                double x = (b.x0() + b.x1()) * .5D, z = (b.z0() + b.z1()) * .5D;
                BlockPos sample = BlockPos.m_274561_(.5D + c * x - s * z, (b.y0() + b.y1()) * .5D,
                        .5D + s * x + c * z);
                // unique.size() is read before the new key is inserted, so new cells get 0, 1, 2
                // and so on, while a repeated cell reuses its earlier index.
                indices[i] = unique.computeIfAbsent(sample, p -> unique.size());
            }
            // Each relative cell is combined with origin. The keySet order matches the indices
            // handed out above.
            samples = unique.keySet().stream().map(origin::m_121955_).toArray(BlockPos[]::new);
            packed = new int[samples.length];
        }

        void update(Level level) {
            long time = level.m_46467_();
            // Skips the reread only while time is before next and within 10 of it. If time jumps
            // backwards, say next 105 and time 90, the gap of 15 forces a refresh.
            if (time < next && next - time < 10) {
                return;
            }
            // Rereads every sample. The schedule that follows puts next 1 to 4 ticks ahead, since
            // floorMod gives 0 to 3: a remainder of 2 at time 100 gives next 103.
            for (int i = 0; i < samples.length; i++) {
                // draw reads this value back through packed[indices[piece]].
                packed[i] = LevelRenderer.m_109541_(level, samples[i]);
                if (PROFILE) {
                    lightQueries++;
                }
            }
            // Spread refreshes of different lamps over consecutive ticks
            next = time + 1 + Math.floorMod(origin.hashCode() - (int) time, 4);
        }
    }

    /**
     * After this, mesh rebuilds from the current atlas sprites. Any surviving Lighting would also
     * be replaced, because its mesh no longer matches.
     */
    public static void clear() {
        java.util.Arrays.fill(meshes, null);
        lighting.clear();
        StreetlightBakedModel.clear();
    }

    /**
     * Builds the mesh for a style once and caches it. It is synchronized, so concurrent first
     * calls share one build. The style must be a valid index into STYLES.
     */
    private static synchronized Mesh mesh(int style) {
        if (meshes[style] != null) {
            return meshes[style];
        }
        List<StreetlightGeometry.Box> boxes = StreetlightGeometry.STYLES.get(style).boxes();
        ArrayList<Piece> pieces = new ArrayList<>();
        int faces = 0;
        double referenceArea = 0D, submittedArea = 0D;
        int trimmedFaces = 0;
        // Clipping is on only when neither property is set. When it is off, a face with any
        // exposed part keeps its full quad.
        boolean clip = !Boolean.getBoolean("fudu.streetlightReference018")
                && !Boolean.getBoolean("fudu.streetlightOldFaces");
        Function<ResourceLocation, TextureAtlasSprite> atlas =
                Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_);
        // Sprites are memoised per material, so each material string is looked up in the atlas
        // once per build.
        HashMap<String, TextureAtlasSprite> sprites = new HashMap<>();
        for (StreetlightGeometry.Box b : boxes) {
            TextureAtlasSprite sprite = sprites.computeIfAbsent(b.material(), m -> atlas.apply(
                    new ResourceLocation("fudu_flora", "block/streetlight_" + m)));
            ArrayList<BakedQuad> quads = new ArrayList<>();
            // In the old-faces mode, a face is dropped only when one other box covers it entirely.
            // Otherwise the face is kept or trimmed to its exposed rectangles.
            for (Direction face : Direction.values()) {
                if (Boolean.getBoolean("fudu.streetlightOldFaces")) {
                    if (!hidden(b, face, boxes)) {
                        quads.add(quad(b, face, sprite));
                    }
                } else {
                    List<StreetlightFaceOcclusion.Rect> exposed = StreetlightFaceOcclusion.exposed(b, face,
                            boxes);
                    if (!exposed.isEmpty()) {
                        BakedQuad original = quad(b, face, sprite);
                        // Full face area in box units. X faces span Y by Z, Y faces span X by Z,
                        // and Z faces span X by Y.
                        double area = switch (face.m_122434_()) {
                            case X -> (b.y1() - b.y0()) * (b.z1() - b.z0());
                            case Y -> (b.x1() - b.x0()) * (b.z1() - b.z0());
                            case Z -> (b.x1() - b.x0()) * (b.y1() - b.y0());
                        };
                        referenceArea += area;
                        if (clip) {
                            double visible = 0D;
                            for (StreetlightFaceOcclusion.Rect r : exposed) {
                                double patch = (r.u1() - r.u0()) * (r.v1() - r.v0());
                                visible += patch;
                                // A patch as large as the whole face, within 1e-9, reuses the
                                // unclipped quad instead of building a copy.
                                quads.add(Math.abs(patch - area) < 1.0E-9D
                                        ? original : clip(original, b, face, r));
                            }
                            submittedArea += visible;
                            // A face counts as trimmed only when its visible total falls short of
                            // the full area by more than the tolerance.
                            if (visible < area - 1.0E-9D) {
                                trimmedFaces++;
                            }
                        } else {
                            // With clipping off, the full area counts as submitted, so
                            // submittedArea equals referenceArea.
                            quads.add(original);
                            submittedArea += area;
                        }
                    }
                }
            }
            // A box with no quads left is left out entirely, which keeps draw from visiting it.
            if (!quads.isEmpty()) {
                faces += quads.size();
                pieces.add(new Piece(b, quads.toArray(BakedQuad[]::new)));
            }
        }
        // originalFaces still counts six per box, including boxes that were dropped.
        return meshes[style] = new Mesh(List.copyOf(pieces), faces, boxes.size() * 6,
                referenceArea, submittedArea, trimmedFaces);
    }

    // Shrinks a face to the given rectangle, projecting UVs so the texture keeps its original scale
    private static BakedQuad clip(BakedQuad original, StreetlightGeometry.Box box, Direction face,
            StreetlightFaceOcclusion.Rect r) {
        // u and v are the next two axes in cyclic order. X faces take u = Y and v = Z, Y faces
        // take u = Z and v = X, and Z faces take u = X and v = Y. The rect coordinates use this
        // convention.
        int axis = face.m_122434_() == Direction.Axis.X ? 0 : face.m_122434_() == Direction.Axis.Y ? 1 : 2;
        int u = (axis + 1) % 3, v = (axis + 2) % 3;
        // data is written while base keeps the original positions and UVs that every corner is
        // projected against.
        int[] data = original.m_111303_().clone(), base = original.m_111303_();
        // Each vertex is 8 ints: position in 0 to 2, colour in 3, UV in 4 and 5, slot 6, and the
        // normal in 7. Slots 3, 6 and 7 carry over unchanged from the clone.
        for (int i = 0; i < 4; i++) {
            int j = i * 8;
            double[] p = {Float.intBitsToFloat(base[j]), Float.intBitsToFloat(base[j + 1]),
                    Float.intBitsToFloat(base[j + 2])};
            double[] lo = {box.x0(), box.y0(), box.z0()}, hi = {box.x1(), box.y1(), box.z1()};
            // A corner nearer the box's low side snaps to the rect's low edge, and otherwise to
            // its high edge.
            p[u] = Math.abs(p[u] - lo[u]) < Math.abs(p[u] - hi[u]) ? r.u0() : r.u1();
            p[v] = Math.abs(p[v] - lo[v]) < Math.abs(p[v] - hi[v]) ? r.v0() : r.v1();
            // Projects the new corner onto the edges running from vertex 0 to vertex 1 (eu) and
            // from vertex 0 to vertex 3 (ev). du/uu is the fraction along eu: a point 0.25 along a
            // unit edge gives 0.25.
            double du = 0D, dv = 0D, uu = 0D, vv = 0D;
            for (int a = 0; a < 3; a++) {
                double origin = Float.intBitsToFloat(base[a]);
                double eu = Float.intBitsToFloat(base[8 + a]) - origin;
                double ev = Float.intBitsToFloat(base[24 + a]) - origin;
                du += (p[a] - origin) * eu;
                uu += eu * eu;
                dv += (p[a] - origin) * ev;
                vv += ev * ev;
                data[j + a] = Float.floatToRawIntBits((float) p[a]);
            }
            // U is interpolated between vertex 0 and vertex 1 (slot 12), and V between vertex 0
            // and vertex 3 (slot 29). This relies on quad's layout, where vertex 1 differs from
            // vertex 0 only in U and vertex 3 only in V.
            float U = Float.intBitsToFloat(base[4]), V = Float.intBitsToFloat(base[5]);
            data[j + 4] = Float.floatToRawIntBits((float) (U + (Float.intBitsToFloat(base[12]) - U)
                    * du / uu));
            data[j + 5] = Float.floatToRawIntBits((float) (V + (Float.intBitsToFloat(base[29]) - V)
                    * dv / vv));
        }
        // Keeps the original's tint index, sprite and final flag, with the face's direction.
        return new BakedQuad(data, original.m_111305_(), face, original.m_173410_(), original.m_111307_());
    }

    /**
     * Returns true when a single other box covers the whole face and extends past its plane,
     * within 1e-7. A face covered only by several boxes together stays visible.
     */
    private static boolean hidden(StreetlightGeometry.Box b, Direction d,
            List<StreetlightGeometry.Box> boxes) {
        double e = 1.0E-7D;
        for (StreetlightGeometry.Box q : boxes) {
            // Only the same instance is skipped, by reference.
            if (q == b) {
                continue;
            }
            boolean covered = switch (d) {
                // On EAST, q must start at or before the face plane x1 and end beyond it, and q's
                // Y and Z ranges must contain the face. The other directions mirror this.
                case EAST -> q.x0() <= b.x1() + e && q.x1() > b.x1() + e
                        && q.y0() <= b.y0() + e && q.y1() >= b.y1() - e
                        && q.z0() <= b.z0() + e && q.z1() >= b.z1() - e;
                case WEST -> q.x1() >= b.x0() - e && q.x0() < b.x0() - e
                        && q.y0() <= b.y0() + e && q.y1() >= b.y1() - e
                        && q.z0() <= b.z0() + e && q.z1() >= b.z1() - e;
                case UP -> q.y0() <= b.y1() + e && q.y1() > b.y1() + e
                        && q.x0() <= b.x0() + e && q.x1() >= b.x1() - e
                        && q.z0() <= b.z0() + e && q.z1() >= b.z1() - e;
                case DOWN -> q.y1() >= b.y0() - e && q.y0() < b.y0() - e
                        && q.x0() <= b.x0() + e && q.x1() >= b.x1() - e
                        && q.z0() <= b.z0() + e && q.z1() >= b.z1() - e;
                case SOUTH -> q.z0() <= b.z1() + e && q.z1() > b.z1() + e
                        && q.x0() <= b.x0() + e && q.x1() >= b.x1() - e
                        && q.y0() <= b.y0() + e && q.y1() >= b.y1() - e;
                case NORTH -> q.z1() >= b.z0() - e && q.z0() < b.z0() - e
                        && q.x0() <= b.x0() + e && q.x1() >= b.x1() - e
                        && q.y0() <= b.y0() + e && q.y1() >= b.y1() - e;
            };
            if (covered) {
                return true;
            }
        }
        return false;
    }

    private static BakedQuad quad(StreetlightGeometry.Box b, Direction d, TextureAtlasSprite sprite) {
        float x = (float) b.x0(), y = (float) b.y0(), z = (float) b.z0();
        float X = (float) b.x1(), Y = (float) b.y1(), Z = (float) b.z1();
        float[][] points = switch (d) {
            // Corner lists are in box coordinates. clip and terrain rebuild positions from these
            // four corners.
            case UP -> new float[][]{{x, Y, z}, {x, Y, Z}, {X, Y, Z}, {X, Y, z}};
            case DOWN -> new float[][]{{x, y, Z}, {x, y, z}, {X, y, z}, {X, y, Z}};
            case NORTH -> new float[][]{{X, y, z}, {x, y, z}, {x, Y, z}, {X, Y, z}};
            case SOUTH -> new float[][]{{x, y, Z}, {X, y, Z}, {X, Y, Z}, {x, Y, Z}};
            case WEST -> new float[][]{{x, y, z}, {x, y, Z}, {x, Y, Z}, {x, Y, z}};
            case EAST -> new float[][]{{X, y, Z}, {X, y, z}, {X, Y, z}, {X, Y, Z}};
        };
        // Width runs along X except on X and Y faces, where it runs along Z. Height runs along Y
        // except on Y faces, where it runs along X.
        float w = d.m_122434_() != Direction.Axis.Z ? Z - z : X - x;
        float h = d.m_122434_() == Direction.Axis.Y ? X - x : Y - y;
        // w and h scaled by 16 select the far sprite coordinates, so a face 0.5 wide spans U from
        // m_118367_(0) to m_118367_(8).
        float u0 = sprite.m_118367_(0), u1 = sprite.m_118367_(w * 16F), v0 = sprite.m_118393_(0),
                v1 = sprite.m_118393_(h * 16F);
        // Corners 0 and 3 sit at u0 and corners 1 and 2 at u1, while corners 0 and 1 sit at v1.
        // clip's interpolation depends on this order.
        float[] us = {u0, u1, u1, u0}, vs = {v1, v1, v0, v0};
        // That is 4 vertices times 8 ints. Slot 6 stays 0 here, and terrain fills it.
        int[] data = new int[32];
        // Luminous boxes are shaded at full on every side. WEST and EAST fall to the default of
        // 0.65.
        float shade = b.luminous() ? 1F : switch (d) {
            case UP -> 1F;
            case DOWN -> .55F;
            case NORTH, SOUTH -> .8F;
            default -> .65F;
        };
        // For example, shade 0.8 gives grey 204, packed as an opaque grey with 0xFF in the top
        // byte.
        int grey = (int) (shade * 255F), color = 0xFF000000 | grey << 16 | grey << 8 | grey;
        // Each integer component of d is scaled by 127 and masked to a byte, so -1 becomes 129.
        int normal = (d.m_122429_() * 127 & 255) | ((d.m_122430_() * 127 & 255) << 8)
                | ((d.m_122431_() * 127 & 255) << 16);
        for (int i = 0; i < 4; i++) {
            int j = i * 8;
            data[j] = Float.floatToRawIntBits(points[i][0]);
            data[j + 1] = Float.floatToRawIntBits(points[i][1]);
            data[j + 2] = Float.floatToRawIntBits(points[i][2]);
            data[j + 3] = color;
            data[j + 4] = Float.floatToRawIntBits(us[i]);
            data[j + 5] = Float.floatToRawIntBits(vs[i]);
            data[j + 7] = normal;
        }
        // The tint index is -1 and the final flag is false.
        return new BakedQuad(data, -1, d, sprite, false);
    }

    /**
     * Each of these accessors builds the mesh for the style if it is not cached yet.
     */
    public static int faces(int style) { return mesh(style).faces; }
    public static int originalFaces(int style) { return mesh(style).originalFaces; }
    public static java.util.Map<String, Object> surfaceStats(int style) {
        Mesh m = mesh(style);
        return java.util.Map.of(
                "style", Streetlights.IDS[style],
                "faces", m.faces,
                "reference_area", m.referenceArea,
                "submitted_area", m.submittedArea,
                "trimmed_faces", m.trimmedFaces);
    }

    /**
     * Throws IllegalStateException on the first failed check and prints pass lines otherwise.
     * Overlap checking is skipped when either legacy property is set. Each style is split at steps
     * 0, 247 and 719 (0, 123.5 and 359.5 degrees). Every cell must be in the style's plan, every
     * sprite must be real, and every vertex must stay within the bounds plus 1e-5. The quad total
     * must equal faces(style).
     */
    public static void validate() {
        validateClipping();
        if (!Boolean.getBoolean("fudu.streetlightOldFaces")
                && !Boolean.getBoolean("fudu.streetlightReference018")) {
            validateExteriorQuads();
        }
        int samples = 0, quads = 0;
        ArrayList<Integer> counts = new ArrayList<>();
        for (int style = 0; style < StreetlightGeometry.STYLES.size(); style++) {
            counts.add(faces(style));
            for (int angle : new int[]{0, 247, 719}) {
                java.util.Map<BlockPos, List<BakedQuad>> cells = terrain(style, angle);
                StreetlightGeometry.Plan plan = StreetlightGeometry.plan(style, angle);
                AABB bounds = StreetlightGeometry.bounds(style, angle);
                int actual = 0;
                for (java.util.Map.Entry<BlockPos, List<BakedQuad>> entry : cells.entrySet()) {
                    if (!plan.cells().containsKey(entry.getKey())) {
                        throw new IllegalStateException("Terrain mesh assigned to an unoccupied lamp cell");
                    }
                    for (BakedQuad quad : entry.getValue()) {
                        actual++;
                        if (quad.m_173410_().m_245424_().m_246162_().m_135815_().contains("missingno")) {
                            throw new IllegalStateException("Missing lamp mesh texture");
                        }
                        for (int v = 0; v < 4; v++) {
                            int[] data = quad.m_111303_();
                            // terrain returns cell-relative positions, so adding the cell back
                            // gives coordinates comparable with the bounds.
                            double x = Float.intBitsToFloat(data[v * 8]) + entry.getKey().m_123341_();
                            double y = Float.intBitsToFloat(data[v * 8 + 1]) + entry.getKey().m_123342_();
                            double z = Float.intBitsToFloat(data[v * 8 + 2]) + entry.getKey().m_123343_();
                            if (!Double.isFinite(x) || x < bounds.f_82288_ - 1.0E-5D
                                    || x > bounds.f_82291_ + 1.0E-5D || y < bounds.f_82289_ - 1.0E-5D
                                    || y > bounds.f_82292_ + 1.0E-5D || z < bounds.f_82290_ - 1.0E-5D
                                    || z > bounds.f_82293_ + 1.0E-5D) {
                                throw new IllegalStateException(
                                        "Terrain mesh moved outside the original lamp");
                            }
                        }
                    }
                }
                // A mismatch means the split dropped or repeated a quad, since each piece's quads
                // go to exactly one cell.
                if (actual != faces(style)) {
                    throw new IllegalStateException(
                            "Terrain partition lost or duplicated lamp faces");
                }
                quads += actual;
                samples++;
            }
        }
        System.out.println("FUDU_STREETLIGHT_TERRAIN_MESH_PASS styles=" + meshes.length
                + " rotated_samples=" + samples + " quads=" + quads + " faces=" + counts);
        // One JSON line of surface statistics is printed per style.
        for (int style = 0; style < meshes.length; style++) {
            System.out.println("FUDU_STREETLIGHT_SURFACE_STATS "
                    + new Gson().toJson(surfaceStats(style)));
        }
    }

    /**
     * Groups each style's quads by axis and by plane coordinate rounded to 1e-5; axis 1 at 0.5
     * gives the key "1:50000". It throws when two quads in one group have bounding rectangles that
     * overlap by more than 2e-6 in both directions.
     */
    private static void validateExteriorQuads() {
        int checked = 0;
        for (int style = 0; style < meshes.length; style++) {
            HashMap<String, List<double[]>> planes = new HashMap<>();
            for (Piece piece : mesh(style).pieces) {
                for (BakedQuad face : piece.faces) {
                    int axis = face.m_111306_().m_122434_().ordinal();
                    int u = (axis + 1) % 3;
                    int v = (axis + 2) % 3;
                    double plane = 0D, u0 = 1.0E9D, v0 = 1.0E9D, u1 = -1.0E9D, v1 = -1.0E9D;
                    int[] data = face.m_111303_();
                    for (int i = 0; i < 4; i++) {
                        // All four corners of an axis-aligned quad share this coordinate, so the
                        // last one read is enough.
                        plane = Float.intBitsToFloat(data[i * 8 + axis]);
                        double a = Float.intBitsToFloat(data[i * 8 + u]);
                        double b = Float.intBitsToFloat(data[i * 8 + v]);
                        u0 = Math.min(u0, a); u1 = Math.max(u1, a);
                        v0 = Math.min(v0, b); v1 = Math.max(v1, b);
                    }
                    List<double[]> group = planes.computeIfAbsent(axis + ":" + Math.round(plane * 100000D),
                            key -> new ArrayList<>());
                    // The check is pairwise against the earlier quads in the group, so the cost
                    // grows with the square of a plane's quad count.
                    for (double[] q : group) {
                        if (Math.min(u1, q[2]) - Math.max(u0, q[0]) > 2.0E-6D
                                && Math.min(v1, q[3]) - Math.max(v0, q[1]) > 2.0E-6D) {
                            throw new IllegalStateException("Overlapping lamp surface: "
                                    + Streetlights.IDS[style] + " axis=" + axis + " plane=" + plane);
                        }
                    }
                    group.add(new double[]{u0, v0, u1, v1});
                    checked++;
                }
            }
        }
        System.out.println("FUDU_LAMP_COPLANAR_QUADS_PASS styles=" + meshes.length
                + " actual_quads=" + checked + " overlapping_area=0");
    }

    /**
     * Clips each face of a unit box to its central rectangle from 0.25 to 0.75. The resulting UV
     * range must be exactly the middle half of the original, lo + 0.25(hi - lo) to lo + 0.75(hi -
     * lo), which shows the texture was cropped and not stretched. This needs the iron sprite in
     * the atlas.
     */
    private static void validateClipping() {
        StreetlightGeometry.Box box = new StreetlightGeometry.Box(0, 0, 0, 1, 1, 1, "iron");
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_)
                .apply(new ResourceLocation("fudu_flora", "block/streetlight_iron"));
        for (Direction face : Direction.values()) {
            int[] before = quad(box, face, sprite).m_111303_();
            int[] after = clip(quad(box, face, sprite), box, face,
                    new StreetlightFaceOcclusion.Rect(.25D, .25D, .75D, .75D)).m_111303_();
            for (int uv = 4; uv <= 5; uv++) {
                double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
                double a = Double.POSITIVE_INFINITY, b = Double.NEGATIVE_INFINITY;
                for (int i = 0; i < 4; i++) {
                    lo = Math.min(lo, Float.intBitsToFloat(before[i * 8 + uv]));
                    hi = Math.max(hi, Float.intBitsToFloat(before[i * 8 + uv]));
                    a = Math.min(a, Float.intBitsToFloat(after[i * 8 + uv]));
                    b = Math.max(b, Float.intBitsToFloat(after[i * 8 + uv]));
                }
                if (Math.abs(a - (lo + (hi - lo) * .25D)) > 1.0E-6D
                        || Math.abs(b - (lo + (hi - lo) * .75D)) > 1.0E-6D) {
                    throw new IllegalStateException("Clipping stretched the original face texture");
                }
            }
            for (int i = 0; i < 4; i++) {
                // Slots 3, 6 and 7 must survive clipping bit for bit.
                for (int attribute : new int[]{3, 6, 7}) {
                    if (before[i * 8 + attribute] != after[i * 8 + attribute]) {
                        throw new IllegalStateException("Clipping changed colour, light, or normal");
                    }
                }
            }
        }
        System.out.println("FUDU_STREETLIGHT_CLIP_PASS directions=6 original_uv_scale=true attributes_retained=true");
    }

    /**
     * Assigns each whole piece to the cell holding its rotated centre, using the same rotation as
     * Lighting. Vertices are rotated about x = z = 0, shifted by half a block and made relative to
     * that cell, so a piece may extend past its cell.
     */
    public static java.util.Map<BlockPos, List<BakedQuad>> terrain(int style, int step) {
        HashMap<BlockPos, List<BakedQuad>> result = new HashMap<>();
        double a = Math.toRadians(step * 0.5D), c = Math.cos(a), s = Math.sin(a);
        for (Piece piece : mesh(style).pieces) {
            StreetlightGeometry.Box b = piece.box;
            double mx = (b.x0() + b.x1()) * .5D, mz = (b.z0() + b.z1()) * .5D;
            BlockPos cell = BlockPos.m_274561_(.5D + c * mx - s * mz,
                    (b.y0() + b.y1()) * .5D, .5D + s * mx + c * mz);
            List<BakedQuad> faces = result.computeIfAbsent(cell, k -> new ArrayList<>());
            for (BakedQuad face : piece.faces) {
                int[] vertices = face.m_111303_().clone();
                Direction d = face.m_111306_();
                // Rotates the face normal in XZ with the pieces. At step 180 (90 degrees), EAST
                // (1, 0, 0) gives nx = 0 and nz = 1, and the result also picks the quad's new
                // direction.
                double nx = c * d.m_122429_() - s * d.m_122431_();
                double nz = s * d.m_122429_() + c * d.m_122431_();
                int normal = ((int) Math.round(nx * 127D)) & 255
                        | ((d.m_122430_() * 127 & 255) << 8)
                        | ((((int) Math.round(nz * 127D)) & 255) << 16);
                for (int i = 0; i < 4; i++) {
                    int j = i * 8;
                    double x = Float.intBitsToFloat(vertices[j]), z = Float.intBitsToFloat(vertices[j + 2]);
                    vertices[j] = Float.floatToRawIntBits((float) (.5D + c * x - s * z - cell.m_123341_()));
                    vertices[j + 1] = Float.floatToRawIntBits(
                            Float.intBitsToFloat(vertices[j + 1]) - cell.m_123342_());
                    vertices[j + 2] = Float.floatToRawIntBits((float) (.5D + s * x + c * z - cell.m_123343_()));
                    // Luminous pieces get the FULL value baked into slot 6 and all other pieces
                    // get 0. Colour and UV are kept.
                    vertices[j + 6] = b.luminous() ? 15728880 : 0;
                    vertices[j + 7] = normal;
                }
                faces.add(new BakedQuad(vertices, -1,
                        Direction.m_122372_((float) nx, d.m_122430_(), (float) nz),
                        face.m_173410_(), false));
            }
        }
        // Both the lists and the map are returned as unmodifiable copies.
        HashMap<BlockPos, List<BakedQuad>> immutable = new HashMap<>();
        result.forEach((p, list) -> immutable.put(p, List.copyOf(list)));
        return java.util.Map.copyOf(immutable);
    }

    /**
     * Reuses the entity's Lighting unless the style, step, root or cached mesh changed. After
     * clear the rebuilt mesh is a new object, which forces a new Lighting.
     */
    public static void draw(StreetlightEntity e, PoseStack pose, MultiBufferSource buffer) {
        Mesh m = mesh(e.style);
        Lighting data = lighting.get(e);
        if (data == null || data.mesh != m || data.style != e.style
                || data.step != e.step || !data.origin.equals(e.root)) {
            data = new Lighting(e.style, e.step, e.root, m);
            lighting.put(e, data);
        }
        data.update(e.m_58904_());
        draw(e.style, e.step, pose, buffer, data, StreetlightDaylight.enabled(e.m_58904_(), e));
    }

    public static void draw(int style, int step, PoseStack pose, MultiBufferSource buffer,
            Level level, BlockPos origin) {
        // Each call builds a fresh Lighting with nothing cached. A null level gives no data, so
        // every piece uses FULL.
        Lighting data = level == null ? null : new Lighting(style, step, origin, mesh(style));
        if (data != null) {
            data.update(level);
        }
        // The flag is true for a null level or when no StreetlightEntity is at origin, so the
        // unlit branch in the private draw is reached only when the level is not null and data
        // exists.
        boolean enabled = level == null || !(level.m_7702_(origin)
                instanceof StreetlightEntity lamp)
                || StreetlightDaylight.enabled(level, lamp);
        draw(style, step, pose, buffer, data, enabled);
    }

    private static void draw(int style, int step, PoseStack pose, MultiBufferSource buffer,
            Lighting data, boolean enabled) {
        // The push here pairs with the pop at the end. Translate and rotate place the mesh about
        // the block centre.
        Mesh m = mesh(style);
        pose.m_85836_();
        pose.m_85837_(.5D, 0, .5D);
        pose.m_252781_(Axis.f_252436_.m_252977_(-step * .5F));
        VertexConsumer vertices = buffer.m_6299_(RenderType.m_110452_(TextureAtlas.f_118259_));
        PoseStack.Pose transform = pose.m_85850_();
        for (int i = 0; i < m.pieces.size(); i++) {
            // Pieces with index -1 (luminous pieces) or no data keep FULL. quadLight is shared, so
            // it is refilled right before each use.
            int[] light = FULL;
            if (data != null && data.indices[i] >= 0) {
                int packed = data.packed[data.indices[i]];
                java.util.Arrays.fill(data.quadLight, packed);
                light = data.quadLight;
            }
            for (BakedQuad face : m.pieces.get(i).faces) {
                // With the lamp disabled, luminous quads are swapped for
                // StreetlightBakedModel.unlit and given the first sample's value, or 0 when there
                // are no samples. data is not null here, for the reason given at the flag's
                // computation.
                if (!enabled && m.pieces.get(i).box.luminous()) {
                    face = StreetlightBakedModel.unlit(face);
                    java.util.Arrays.fill(data.quadLight,
                            data.packed.length > 0 ? data.packed[0]
                                    : 0);
                    light = data.quadLight;
                }
                vertices.m_85995_(transform, face, ONES, 1F, 1F, 1F, light,
                        OverlayTexture.f_118083_, true);
                if (PROFILE) {
                    submittedQuads++;
                }
            }
        }
        pose.m_85849_();
    }
}
