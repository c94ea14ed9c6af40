/*
 * Client-side wiring for streetlights: registers the configuration screen, wraps the baked models
 * of every light block state and of the part block with StreetlightBakedModel, and installs a
 * block-entity renderer only when the native model path is unavailable or a perf-test property
 * asks for it. Server results are routed to the open screen whose menu id matches. legacyDraw is
 * the immediate-mode fallback that rotates a style's boxes about the block centre and emits each
 * as six shaded, textured faces, sampling world light for boxes that are not glowing.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "fudu_flora", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StreetlightClient {
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Screen registration is queued onto the main thread instead of running on the parallel
        // setup thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(Streetlights.MENU.get(),
                (menu, inventory, title) -> new StreetlightScreen(menu, inventory, title)));
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // With native baked-model support the lamp is drawn through chunk models, so the
        // block-entity renderer is skipped unless the perf-test system property is set.
        if (!StreetlightBakedModel.nativeSupported() || Boolean.getBoolean("fudu.streetlightPerfTest")) {
            event.registerBlockEntityRenderer(Streetlights.ENTITY.get(), Renderer::new);
        }
    }

    @SubscribeEvent
    public static void rebake(ModelEvent.BakingCompleted event) {
        // The cached render mesh is cleared after every bake so it is rebuilt from the new models;
        // validation runs only under the test system properties.
        StreetlightRenderMesh.clear();
        if (Boolean.getBoolean("fudu.worldTest") || Boolean.getBoolean("fudu.assetTest")) {
            StreetlightRenderMesh.validate();
        }
        if (Boolean.getBoolean("fudu.assetTest")) {
            StreetlightBakedModel.validatePartCache();
            StreetlightBakedModel.validateDaylight();
        }
    }

    @SubscribeEvent
    public static void bake(ModelEvent.ModifyBakingResult event) {
        // Every state of every light block has its model replaced by a wrapper around the
        // original; states with no baked model are left alone.
        for (Map.Entry<String, net.minecraftforge.registries.RegistryObject<net.minecraft.world.level.block.Block>> light
                : Streetlights.LIGHTS.entrySet()) {
            for (net.minecraft.world.level.block.state.BlockState state : light.getValue().get().m_49965_()
                    .m_61056_()) {
                ModelResourceLocation key = BlockModelShaper.m_110889_(
                        new ResourceLocation("fudu_flora", light.getKey()), state);
                BakedModel original = event.getModels().get(key);
                if (original != null) {
                    event.getModels().put(key, new StreetlightBakedModel(original));
                }
            }
        }
        for (net.minecraft.world.level.block.state.BlockState state : Streetlights.PART.get().m_49965_()
                .m_61056_()) {
            ModelResourceLocation key = BlockModelShaper.m_110889_(
                    new ResourceLocation("fudu_flora", "streetlight_part"), state);
            BakedModel original = event.getModels().get(key);
            if (original != null) {
                event.getModels().put(key, new StreetlightBakedModel(original));
            }
        }
    }

    public static void result(StreetlightNetwork.Result result) {
        // A result is applied only when the open screen belongs to the same menu id, so replies
        // for a closed or different menu are ignored.
        if (Minecraft.m_91087_().f_91080_ instanceof StreetlightScreen screen
                && screen.m_6262_().f_38840_ == result.menu()) {
            screen.feedback(result.error());
        }
    }

    public static void draw(int style, int step, PoseStack pose, MultiBufferSource buffer, Level level,
            BlockPos origin) {
        StreetlightRenderMesh.draw(style, step, pose, buffer, level, origin);
    }

    static void legacyDraw(int style, int step, PoseStack pose, MultiBufferSource buffer, Level level,
            BlockPos origin) {
        pose.m_85836_();
        pose.m_85837_(0.5D, 0.0D, 0.5D);
        // The pose turns by -0.5 degrees per step about the vertical axis, so 720 steps make one
        // full turn; the light sampling below applies the same turn to box centres.
        pose.m_252781_(Axis.f_252436_.m_252977_(-step * 0.5F));
        VertexConsumer out = buffer.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        // Without a level or a lamp entity at the origin the lamp is drawn lit; otherwise
        // StreetlightDaylight decides.
        boolean lit = level == null || !(level.m_7702_(origin) instanceof StreetlightEntity lamp)
                || StreetlightDaylight.enabled(level, lamp);
        for (StreetlightGeometry.Box box : StreetlightGeometry.STYLES.get(style).boxes()) {
            // Full brightness unless the box is sampled from the world's light below.
            int light = 15728880;
            if (level != null && (!box.luminous() || !lit)) {
                // The box centre is rotated by the same angle as the pose, offset to the block
                // centre, then floored to a block. Example: step 180 is 90 degrees, and a centre
                // at x 1, z 0 maps to 0.5, 1.5, which samples the block one south of the origin at
                // the centre's height.
                double radians = Math.toRadians(step * 0.5D);
                double x = (box.x0() + box.x1()) * 0.5D;
                double z = (box.z0() + box.z1()) * 0.5D;
                BlockPos sample = origin.m_121955_(BlockPos.m_274561_(
                        0.5D + Math.cos(radians) * x - Math.sin(radians) * z,
                        (box.y0() + box.y1()) * 0.5D,
                        0.5D + Math.sin(radians) * x + Math.cos(radians) * z));
                light = LevelRenderer.m_109541_(level, sample);
            }
            net.minecraft.client.renderer.texture.TextureAtlasSprite sprite =
                    Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(
                            new ResourceLocation("fudu_flora", "block/streetlight_"
                                    + box.material() + (!lit && box.luminous() ? "_off" : "")));
            cuboid(pose, out, box, sprite, light);
        }
        pose.m_85849_();
    }

    /**
     * Each face gets a fixed shade, 0.55 bottom, 1.0 top, 0.80 for the two Z faces and 0.65 for
     * the two X faces, and passes its size in blocks for texture mapping.
     */
    private static void cuboid(PoseStack pose, VertexConsumer out, StreetlightGeometry.Box box,
            net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, int light) {
        float x0 = (float) box.x0();
        float y0 = (float) box.y0();
        float z0 = (float) box.z0();
        float x1 = (float) box.x1();
        float y1 = (float) box.y1();
        float z1 = (float) box.z1();
        face(pose, out, sprite, light, 0.0F, -1.0F, 0.0F, 0.55F,
                new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}}, z1 - z0, x1 - x0);
        face(pose, out, sprite, light, 0.0F, 1.0F, 0.0F, 1.0F,
                new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}}, z1 - z0, x1 - x0);
        face(pose, out, sprite, light, 0.0F, 0.0F, -1.0F, 0.80F,
                new float[][]{{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}}, x1 - x0, y1 - y0);
        face(pose, out, sprite, light, 0.0F, 0.0F, 1.0F, 0.80F,
                new float[][]{{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}}, x1 - x0, y1 - y0);
        face(pose, out, sprite, light, -1.0F, 0.0F, 0.0F, 0.65F,
                new float[][]{{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}}, z1 - z0, y1 - y0);
        face(pose, out, sprite, light, 1.0F, 0.0F, 0.0F, 0.65F,
                new float[][]{{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}}, z1 - z0, y1 - y0);
    }

    private static void face(PoseStack pose, VertexConsumer out,
            net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, int light, float nx, float ny, float nz,
            float shade, float[][] points, float width, float height) {
        // Sizes are scaled to sprite pixels, so a face one block wide spans the whole 16-pixel
        // sprite and a quarter-block face uses the first 4 pixels.
        float u0 = sprite.m_118367_(0.0D);
        float v0 = sprite.m_118393_(0.0D);
        float u1 = sprite.m_118367_(width * 16.0F);
        float v1 = sprite.m_118393_(height * 16.0F);
        // UVs pair with the points in order: the first point gets the low u and high v corner, and
        // the rest go round the quad.
        float[][] uv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
        for (int vertex = 0; vertex < 4; vertex += 1) {
            // Position and normal are transformed by the current pose, so the rotation pushed in
            // legacyDraw applies to every vertex.
            out.m_252986_(pose.m_85850_().m_252922_(),
                    points[vertex][0], points[vertex][1], points[vertex][2])
                    .m_85950_(shade, shade, shade, 1.0F)
                    .m_7421_(uv[vertex][0], uv[vertex][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz)
                    .m_5752_();
        }
    }

    /**
     * Concrete renderer type handed to registerBlockEntityRenderer as a constructor reference.
     */
    public static final class Renderer extends StreetlightOptimizedRenderer {
        public Renderer(BlockEntityRendererProvider.Context context) {
            super(context);
        }
    }
}
