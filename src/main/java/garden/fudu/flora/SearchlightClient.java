/*
 * Client-side drawing of searchlight block entities: a renderer registered on the mod bus draws a
 * rotated housing and lens, and when the lamp is lit adds a translucent cone beam aimed by the
 * entity's yaw and pitch. The beam length comes from visibleLength, which steps along the aim
 * through loaded blocks and then ray-casts against block collision shapes. Each renderer keeps a
 * weak per-entity Trace cache, so the ray cast runs only every few game ticks rather than every
 * frame. Five rays (the centre and four offset edges) are traced, and the shortest one sets the
 * drawn length, so no edge of the cone pokes through a wall.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SearchlightClient {
    /**
     * Supplies a fresh Renderer per provider context, so each Renderer instance has its own trace
     * cache.
     */
    @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers e) { e.registerBlockEntityRenderer(BridgeSearchlights.ENTITY.get(), Renderer::new); }
    /**
     * Argument order is swapped: Vec3 takes pitch first, then yaw.
     */
    static Vec3 direction(float yaw, float pitch) { return Vec3.m_82498_(pitch, yaw); }
    static double visibleLength(Level level, Vec3 origin, Vec3 direction) {
        // Walks points 1..48 blocks out; if the point at distance 5 is the first unloaded one,
        // loaded becomes 4. The distances are only whole blocks when direction is a unit vector.
        double loaded = 48;
        // the beam stops at the first unloaded block
        for (int i = 1; i <= 48; i++) if (!level.m_46805_(BlockPos.m_274446_(origin.m_82549_(direction.m_82490_(i))))) { loaded = i - 1; break; }
        // The very first step is unloaded, so there is no beam at all.
        if (loaded <= 0) return 0;
        BlockPos source = BlockPos.m_274446_(origin);
        // Clips against block collision shapes only, ignoring fluids, with no entity context; the
        // segment ends at the last loaded distance.
        BlockHitResult hit = level.m_45547_(new ClipContext(origin, origin.m_82549_(direction.m_82490_(loaded)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null) {
            // the lamp's own block never blocks its beam
            @Override public VoxelShape m_45694_(BlockState state, BlockGetter world, BlockPos pos) { return pos.equals(source) ? Shapes.m_83040_() : super.m_45694_(state, world, pos); }
        });
        // Distance to the hit point, pulled back .04 so the beam ends just short of the surface,
        // clamped so it never goes negative.
        return Math.max(0, origin.m_82554_(hit.m_82450_()) - .04);
    }
    /**
     * time starts at Long.MIN_VALUE to mean "never traced"; length is the cached beam length in
     * blocks.
     */
    private static final class Trace { long time = Long.MIN_VALUE; double length; }
    public static final class Renderer implements BlockEntityRenderer<SearchlightEntity> {
        /**
         * Weak keys let removed block entities drop out of the cache without explicit cleanup.
         */
        private final Map<SearchlightEntity, Trace> traces = new WeakHashMap<>();
        public Renderer(BlockEntityRendererProvider.Context context) {}
        @Override public int m_142163_() { return 96; }
        @Override public boolean m_5932_(SearchlightEntity entity) { return true; }
        /**
         * Draws the body in every lit state; the beam, its trace refresh and its colours run only
         * when the block is lit.
         */
        @Override public void m_6922_(SearchlightEntity entity, float partial, PoseStack pose, MultiBufferSource buffers, int packedLight, int overlay) {
            Level level = entity.m_58904_(); if (level == null) return;
            BlockState state = entity.m_58900_(); if (!(state.m_60734_() instanceof BridgeSearchlights.Searchlight lamp)) return;
            // Game time plus the partial tick gives a fractional tick count, so sweeping yaw moves
            // smoothly between ticks.
            double ticks = level.m_46467_() + partial; float yaw = entity.yaw(ticks); float pitch = entity.pitch;
            // The origin sits .29 along the aim from the block centre (.5, .55, .5), matching the
            // translate used for the beam pose below.
            Vec3 dir = direction(yaw, pitch), center = Vec3.m_82528_(entity.m_58899_()).m_82520_(.5, .55, .5), origin = center.m_82549_(dir.m_82490_(.29));
            boolean lit = state.m_61143_(BlockStateProperties.f_61443_);
            // Rotates about Y by -yaw, then about X by pitch, so local +Z points along the aim for
            // the cuboids.
            pose.m_85836_(); pose.m_85837_(.5, .55, .5); pose.m_252781_(Axis.f_252436_.m_252977_(-yaw)); pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
            var atlas = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_);
            cuboid(pose, buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_)), atlas.apply(new ResourceLocation("fudu_flora", "block/searchlight_metal")), packedLight,-.16f,-.14f,-.18f,.16f,.14f,.24f);
            // The lens slab sits just in front of the housing (z .24 to .26); when lit it uses
            // full-bright light 0xF000F0 instead of world light.
            cuboid(pose, buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_)), atlas.apply(new ResourceLocation("fudu_flora", "block/searchlight_" + lamp.color + (lit ? "" : "_off"))), lit ? 0xF000F0 : packedLight,-.13f,-.11f,.24f,.13f,.11f,.26f);
            // Pops the housing pose before any early return, keeping the stack balanced.
            pose.m_85849_(); if (!lit) return;
            Trace trace = traces.computeIfAbsent(entity, key -> new Trace());
            // sweeping lamps re-trace their beam more often
            if (level.m_46467_() - trace.time >= (state.m_61143_(BridgeSearchlights.SWEEP) ? 2 : 10) || trace.time == Long.MIN_VALUE) {
                // Refresh happens when 2 ticks (sweeping) or 10 ticks (fixed) have passed, or on
                // first use; the explicit sentinel test is needed because subtracting
                // Long.MIN_VALUE overflows.
                trace.time = level.m_46467_(); trace.length = visibleLength(level, origin, dir);
                // The cross with world up is non-zero because the entity clamps pitch to ±80, so
                // the aim is never vertical.
                Vec3 right = dir.m_82537_(new Vec3(0, 1, 0)).m_82541_(), up = right.m_82537_(dir).m_82541_();
                // Each edge ray tilts the aim .035 toward right, left, up or down and is
                // re-normalised; the shortest of the five results is kept.
                for (Vec3 edge : List.of(right, right.m_82490_(-1), up, up.m_82490_(-1))) trace.length = Math.min(trace.length, visibleLength(level, origin, dir.m_82549_(edge.m_82490_(.035)).m_82541_()));
            }
            // Beams shorter than .08 blocks are skipped entirely.
            if (trace.length < .08) return;
            // Any colour name other than the two listed falls back to a warm white.
            float[] color = switch (lamp.color) { case "golden_yellow" -> new float[]{1, .7f, .18f}; case "ice_blue" -> new float[]{.35f, .72f, 1}; default -> new float[]{1, .94f, .76f}; };
            // Same rotation as the housing, plus .29 along local Z so the beam starts at the
            // traced origin.
            pose.m_85836_(); pose.m_85837_(.5, .55, .5); pose.m_252781_(Axis.f_252436_.m_252977_(-yaw)); pose.m_252781_(Axis.f_252529_.m_252977_(pitch)); pose.m_85837_(0, 0, .29);
            VertexConsumer out = buffers.m_6299_(RenderType.m_110502_());
            // Shell 0 is a wide faint cone, shell 1 a narrow brighter core.
            for (int shell = 0; shell < 2; shell++) {
                // Radius grows with length: for length 20, the outer shell widens from .1 to .8
                // and the inner from .035 to .275; the far rim gets 22% of the near alpha.
                float length = (float) trace.length, start = shell == 0 ? .1f : .035f, end = start + length * (shell == 0 ? .035f : .012f), alpha = shell == 0 ? .12f : .22f;
                for (int i = 0; i < 16; i++) {
                    // Sixteen slices of π/8 each close a full circle.
                    double a = i * Math.PI / 8, b = (i + 1) * Math.PI / 8;
                    // Each slice is one quad: near rim at angle a, far rim at a, far rim at b,
                    // near rim at b.
                    vertex(pose,out,(float)Math.cos(a)*start,(float)Math.sin(a)*start,0,color,alpha); vertex(pose,out,(float)Math.cos(a)*end,(float)Math.sin(a)*end,length,color,alpha*.22f); vertex(pose,out,(float)Math.cos(b)*end,(float)Math.sin(b)*end,length,color,alpha*.22f); vertex(pose,out,(float)Math.cos(b)*start,(float)Math.sin(b)*start,0,color,alpha);
                }
            }
            pose.m_85849_();
            }
        }
    /**
     * Position is transformed by the current pose matrix; the vertex carries position and colour
     * only.
     */
    private static void vertex(PoseStack pose, VertexConsumer out, float x, float y, float z, float[] color, float alpha) { out.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(color[0], color[1], color[2], alpha).m_5752_(); }
    /**
     * Draws an axis-aligned box between (x,y,z) and (X,Y,Z), in the current pose's local space,
     * textured with one sprite on every face.
     */
    private static void cuboid(PoseStack pose, VertexConsumer out, TextureAtlasSprite sprite, int light, float x, float y, float z, float X, float Y, float Z) {
        // Faces in order -Y, +Y, -Z, +Z, -X, +X, each listed with four corners; normals uses the
        // same order.
        float[][][] sides={{{x,y,Z},{x,y,z},{X,y,z},{X,y,Z}},{{x,Y,z},{x,Y,Z},{X,Y,Z},{X,Y,z}},{{X,y,z},{x,y,z},{x,Y,z},{X,Y,z}},{{x,y,Z},{X,y,Z},{X,Y,Z},{x,Y,Z}},{{x,y,z},{x,y,Z},{x,Y,Z},{x,Y,z}},{{X,y,Z},{X,y,z},{X,Y,z},{X,Y,Z}}};
        int[][] normals={{0,-1,0},{0,1,0},{0,0,-1},{0,0,1},{-1,0,0},{1,0,0}};
        // Corners 0 and 3 take one U edge of the sprite and 1 and 2 the other, while corners 0 and
        // 1 share one V edge, so each face spans the whole sprite; normals go through the pose's
        // normal matrix.
        for (int s=0;s<6;s++) for (int i=0;i<4;i++){ float[] p=sides[s][i]; int[] n=normals[s]; out.m_252986_(pose.m_85850_().m_252922_(),p[0],p[1],p[2]).m_6122_(255,255,255,255).m_7421_(i==0||i==3?sprite.m_118409_():sprite.m_118410_(), i<2?sprite.m_118412_():sprite.m_118411_()).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_85850_().m_252943_(),n[0],n[1],n[2]).m_5752_(); }
    }
}
