/*
 * Client-side rendering for a mod's garden animals: it assigns a render type to an aquarium water
 * block, registers model layer definitions and entity renderers, and supplies the models and
 * renderers themselves. The static layer locations tie the two registration events together,
 * because each renderer constructor bakes the layer that layers() registered under the same
 * constant. The goldfish and waterfowl models build every variant into one mesh and then choose
 * which parts show on each frame. The cat model lets the inherited animation run, records that
 * rest rig, adds offsets for the current action, and then re-seats the head, shoulders, legs and
 * tail. Several package-private methods measure the posed cat in head or body space and report the
 * result.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.model.CatModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Subscribed on the mod bus for the client distribution only, so these handlers are registered
 * only in client runs.
 */
@Mod.EventBusSubscriber(modid = "fudu_flora", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GardenAnimalClient {
    /**
     * The render-layer assignment goes through enqueueWork so that it runs later on the main
     * thread rather than inside the parallel setup event.
     */
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> ItemBlockRenderTypes.setRenderLayer(FuduAquariums.WATER.get(), RenderType.m_110466_()));
    }

    /**
     * Each location uses the fudu_flora namespace, the given id as its path and the layer name
     * "main". layers() registers definitions under these constants and the renderers bake them
     * again through context.m_174023_, so both sides must use the same constant.
     */
    static final ModelLayerLocation FISH = layer("goldfish");
    static final ModelLayerLocation CAT = layer("country_cat");
    static final ModelLayerLocation SWAN = layer("black_swan");
    static final ModelLayerLocation DUCK = layer("mandarin_duck");

    private static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(new ResourceLocation("fudu_flora", id), "main");
    }

    /**
     * Example: texture("goldfish_" + name) yields fudu_flora:textures/entity/goldfish_<name>.png.
     */
    static ResourceLocation texture(String id) {
        return new ResourceLocation("fudu_flora", "textures/entity/" + id + ".png");
    }

    /**
     * Swan and duck share BirdModel.layer, and the boolean chooses both the proportions and
     * whether the duck-only crest, sails and cheeks are added.
     */
    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(FISH, FishModel::layer);
        event.registerLayerDefinition(CAT, AnimatedCatModel::layer);
        event.registerLayerDefinition(SWAN, () -> BirdModel.layer(true));
        event.registerLayerDefinition(DUCK, () -> BirdModel.layer(false));
    }

    /**
     * The goldfish, cat and bird renderers bake the layers registered in layers().
     * FeedPelletRenderer builds its own mesh inline and needs no registered layer.
     */
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GardenAnimals.GOLDFISH.get(), FishRenderer::new);
        event.registerEntityRenderer(GardenAnimals.CAT.get(), CountryCatRenderer::new);
        event.registerEntityRenderer(GardenAnimals.SWAN.get(), context -> new BirdRenderer(context, true));
        event.registerEntityRenderer(GardenAnimals.MANDARIN.get(), context -> new BirdRenderer(context, false));
        event.registerEntityRenderer(FishFeedPellet.TYPE.get(), FeedPelletRenderer::new);
    }

    /**
     * Starts a fresh cube list with a single cube: u and v go to m_171514_, and the corner and
     * size go to m_171481_. Callers can chain further m_171514_/m_171481_ pairs onto the result to
     * add more cubes to the same part, as the pellet and cat head meshes do.
     */
    private static CubeListBuilder box(int u, int v, float x, float y, float z, float w, float h, float d) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, w, h, d);
    }

    /**
     * Draws the cat at 0.8 scale with a tinted collar overlay, and turns the whole pose either for
     * lying or for the rolling action 7.
     */
    private static final class CountryCatRenderer extends MobRenderer<GardenAnimals.CountryCat, AnimatedCatModel> {
        CountryCatRenderer(EntityRendererProvider.Context context) {
            super(context, new AnimatedCatModel(context.m_174023_(CAT)), 0.35F);
            // The overlay is drawn only when m_21824_() holds and m_20145_() does not. It tints
            // the country_cat_collar texture with the first three entries of the float array from
            // m_28166_().m_41068_().
            m_115326_(new RenderLayer<>(this) {
                @Override
                public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light,
                        GardenAnimals.CountryCat cat, float limb, float amount, float partial,
                        float age, float yaw, float pitch) {
                    if (cat.m_21824_() && !cat.m_20145_()) {
                        float[] color = cat.m_28166_().m_41068_();
                        m_117376_(m_117386_(), texture("country_cat_collar"), poseStack, buffer, light, cat,
                                color[0], color[1], color[2]);
                    }
                }
            });
        }

        /**
         * The texture is the coat name from COATS[coat()], optionally with _blink. The tick
         * counter f_19797_ plus m_19879_() × 19 is reduced with floorMod 180, which keeps it in
         * 0..179 even when the sum is negative, and values 0 to 4 select _blink, giving 5 ticks in
         * every 180. Example: counter 361 and m_19879_() 2 give 399 mod 180 = 39, so no blink.
         */
        @Override
        public ResourceLocation m_5478_(GardenAnimals.CountryCat cat) {
            return texture("country_cat_" + GardenAnimals.CountryCat.COATS[cat.coat()]
                    + (Math.floorMod(cat.f_19797_ + cat.m_19879_() * 19, 180) < 5 ? "_blink" : ""));
        }

        /**
         * Uniform 0.8 on all three axes, applied before the model is drawn.
         */
        @Override
        protected void m_7546_(GardenAnimals.CountryCat cat, PoseStack poseStack, float partialTick) {
            poseStack.m_85841_(0.8F, 0.8F, 0.8F);
        }

        /**
         * The inherited setup runs first. Lying and the action-7 roll are alternatives in one
         * if/else, so a lying cat never also rolls.
         */
        @Override
        protected void m_7523_(GardenAnimals.CountryCat cat, PoseStack poseStack, float age, float yaw, float partial) {
            super.m_7523_(cat, poseStack, age, yaw, partial);
            // The offset and turn scale linearly with lying. Example: lying 0.5 gives an offset of
            // (0.2, 0.075, 0.05) and an angle argument of 45 about f_252403_.
            float lying = cat.m_28183_(partial);
            if (lying > 0.0F) {
                poseStack.m_252880_(0.4F * lying, 0.15F * lying, 0.1F * lying);
                poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F * lying));
            } else if (cat.action() == 7 && cat.f_267362_.m_267711_(partial) <= 0.08F
                    && cat.m_20184_().m_165925_() <= 0.0025D) {
                // This branch is reached only in action 7 while f_267362_ at partial is at most
                // 0.08 and m_165925_ of m_20184_() is at most 0.0025. These are the same limits
                // beyond which the model's m_6973_ skips action posing, so the body rolls only
                // when the legs are being posed for the roll as well.
                float blend = cat.actionBlend(partial);
                // roll is m_14031_ of π times actionProgress. The pose is moved up by 0.34 + 0.12
                // × blend, turned, and moved back by the same amount, so the turn happens about
                // that raised point instead of the origin.
                float roll = Mth.m_14031_((float) Math.PI * cat.actionProgress(partial));
                poseStack.m_252880_(0.0F, 0.34F + 0.12F * blend, 0.0F);
                poseStack.m_252781_(Axis.f_252403_.m_252977_(
                        (160.0F + 18.0F * Mth.m_14031_(cat.actionElapsed(partial) * 0.16F)) * roll * blend));
                poseStack.m_252880_(0.0F, -0.34F - 0.12F * blend, 0.0F);
            }
        }
    }

    /**
     * Draws the fish feed pellet entity as a small cluster of cubes that is scaled and turned per
     * entity, then lets the base renderer do its own drawing.
     */
    private static final class FeedPelletRenderer extends EntityRenderer<ItemEntity> {
        private final net.minecraft.client.model.geom.ModelPart grains;

        FeedPelletRenderer(EntityRendererProvider.Context context) {
            super(context);
            MeshDefinition mesh = new MeshDefinition();
            // One part, grains, holds three unit cubes at different offsets with texture corners
            // (0,0), (8,8) and (4,0) on a 16 by 16 texture.
            mesh.m_171576_().m_171599_("grains",
                    box(0, 0, -1.5F, 0.0F, -0.4F, 1.0F, 1.0F, 1.0F).m_171514_(8, 8)
                            .m_171481_(0.2F, 0.6F, 0.3F, 1.0F, 1.0F, 1.0F).m_171514_(4, 0)
                            .m_171481_(0.7F, 0.0F, -1.2F, 1.0F, 1.0F, 1.0F),
                    PartPose.f_171404_);
            // Baked directly from the inline mesh with its 16 by 16 texture size, not through a
            // registered layer, so each renderer instance holds its own part.
            grains = LayerDefinition.m_171565_(mesh, 16, 16).m_171564_();
            f_114477_ = 0.03F;
        }

        @Override
        public ResourceLocation m_5478_(ItemEntity entity) {
            return texture("fish_feed_pellet");
        }

        @Override
        public void m_7392_(ItemEntity entity, float yaw, float partial, PoseStack poseStack,
                MultiBufferSource buffer, int light) {
            // The scale and turn are made between m_85836_ and m_85849_, so super.m_7392_
            // afterwards works with the pose as it was passed in.
            poseStack.m_85836_();
            poseStack.m_85841_(0.55F, 0.55F, 0.55F);
            // The angle argument is m_19879_() × 37 and uses neither partial nor age, so the
            // pellet does not spin over time.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_19879_() * 37));
            grains.m_104301_(poseStack, buffer.m_6299_(RenderType.m_110452_(m_5478_(entity))),
                    light, OverlayTexture.f_118083_);
            poseStack.m_85849_();
            super.m_7392_(entity, yaw, partial, poseStack, buffer, light);
        }
    }

    /**
     * The texture uses VARIANTS[variant()], and FishModel shows the body fish<variant()>, so one
     * index selects both the texture name and the visible mesh.
     */
    private static final class FishRenderer extends MobRenderer<GardenAnimals.Goldfish, FishModel> {
        FishRenderer(EntityRendererProvider.Context context) {
            super(context, new FishModel(context.m_174023_(FISH)), 0.18F);
        }

        @Override
        public ResourceLocation m_5478_(GardenAnimals.Goldfish fish) {
            return texture("goldfish_" + GardenAnimals.Goldfish.VARIANTS[fish.variant()]);
        }
    }

    /**
     * The swan flag chooses the baked layer, the model's swan flag and the value passed to the
     * base constructor (0.45 for swans, 0.25 for ducks).
     */
    private static final class BirdRenderer extends MobRenderer<GardenAnimals.Waterfowl, BirdModel> {
        BirdRenderer(EntityRendererProvider.Context context, boolean swan) {
            super(context, new BirdModel(context.m_174023_(swan ? SWAN : DUCK), swan), swan ? 0.45F : 0.25F);
        }

        @Override
        public ResourceLocation m_5478_(GardenAnimals.Waterfowl bird) {
            // Swans depend only on m_6162_(), giving chick or adult. Ducks test m_6162_() before
            // female(), so any chick gets mandarin_chick whatever female() returns.
            return texture(bird.swan()
                    ? bird.m_6162_() ? "black_swan_chick" : "black_swan"
                    : bird.m_6162_() ? "mandarin_chick" : bird.female() ? "mandarin_female" : "mandarin_male");
        }
    }

    /**
     * Holds all twelve goldfish bodies as fish0 to fish11 under one root. Each frame hides every
     * body except fish<variant()>, so a variant outside 0..11 leaves nothing visible.
     */
    public static final class FishModel extends HierarchicalModel<GardenAnimals.Goldfish> {
        private final net.minecraft.client.model.geom.ModelPart root;

        FishModel(net.minecraft.client.model.geom.ModelPart root) {
            this.root = root;
        }

        @Override
        public net.minecraft.client.model.geom.ModelPart m_142109_() {
            return root;
        }

        static LayerDefinition layer() {
            MeshDefinition mesh = new MeshDefinition();
            var root = mesh.m_171576_();
            // The index decides the shape. Indices 4 and 5 are slim (2.5 × 3 × 6.5) with one tail
            // fan, 5 units long for 5 and 3 for 4; the rest are 4.5 × 4.5 × 5.5 with a mirrored
            // pair of fans. Indices 6–9 get 1.25-unit eyes instead of 0.6. Indices 0, 1, 10 and 11
            // get a wen, 1 adds two pompons and 3 adds a hump.
            for (int i = 0; i < 12; i++) {
                boolean slim = i == 4 || i == 5;
                boolean eyes = i >= 6 && i <= 9;
                float w = slim ? 2.5F : 4.5F;
                float h = slim ? 3.0F : 4.5F;
                float len = slim ? 6.5F : 5.5F;
                // Each body box is centred on its pivot at (0, 21, 0), so a normal body spans
                // −2.25..2.25 across and −2.75..2.75 along. Children are placed relative to that
                // centre; for example the tail pivots at z = len/2 = 2.75.
                var fish = root.m_171599_("fish" + i,
                        box(0, 0, -w / 2, -h / 2, -len / 2, w, h, len), PartPose.m_171419_(0, 21, 0));
                // The face starts 1 unit in front of the body's front face and is 84% of its width
                // and 70% of its height: 3.78 × 3.15 × 1.5 on a normal body.
                fish.m_171599_("face", box(0, 16, -w * 0.42F, -h * 0.35F, -len / 2 - 1, w * 0.84F, h * 0.7F, 1.5F),
                        PartPose.f_171404_);
                for (int side : new int[]{-1, 1}) {
                    // The sides −1 and 1 mirror each eye and fin: on side −1 the box starts at
                    // −size, so it grows outward from its pivot at −w/2, and on side 1 it starts
                    // at 0.
                    fish.m_171599_("eye" + side, box(24, 0, side < 0 ? -(eyes ? 1.25F : 0.6F) : 0, -0.6F, -0.6F,
                            eyes ? 1.25F : 0.6F, eyes ? 1.25F : 0.6F, eyes ? 1.25F : 0.6F),
                            PartPose.m_171419_(side * w / 2, -0.6F, -len / 2 + 0.7F));
                    fish.m_171599_("fin" + side, box(24, 10, side < 0 ? -2 : 0, 0, 0, 2, 0.12F, 2.5F),
                            PartPose.m_171423_(side * w * 0.42F, 0.7F, -0.6F, 0, side * 0.25F, side * 0.3F));
                }
                fish.m_171599_("dorsal", box(24, 18, -0.06F, -2, 0, 0.12F, 2, 3), PartPose.m_171419_(0, -h / 2, -1));
                // The fans are children of the tail, so the tail's swing in m_6973_ carries them
                // with it.
                var tail = fish.m_171599_("tail", box(16, 0, -0.65F, -0.7F, 0, 1.3F, 1.4F, 1.5F),
                        PartPose.m_171419_(0, 0, len / 2));
                if (slim) {
                    tail.m_171599_("fan", box(32, 20, -0.1F, -2.2F, 0.5F, 0.2F, 4.4F, i == 5 ? 5 : 3),
                            PartPose.f_171404_);
                } else {
                    for (int side : new int[]{-1, 1}) {
                        tail.m_171599_("fan" + side, box(32, 20, -0.08F, -2.3F, 0.3F, 0.16F, 4.6F, 4.2F),
                                PartPose.m_171423_(side * 0.35F, 0, 0, 0, side * 0.5F, side * 0.12F));
                    }
                }
                // The wen spans 80% of the width and starts 1 unit in front of the face plane and
                // at 0.6 h above centre, so it sits on top of the face.
                if (i == 0 || i == 1 || i == 10 || i == 11) {
                    fish.m_171599_("wen", box(0, 32, -w * 0.4F, -h * 0.6F, -len / 2 - 1, w * 0.8F, 1.6F, 2),
                            PartPose.f_171404_);
                }
                if (i == 1) {
                    for (int side : new int[]{-1, 1}) {
                        fish.m_171599_("pompon" + side, box(16, 32, side * 1.1F - 0.5F, -0.4F, -len / 2 - 1.8F,
                                1, 1, 1), PartPose.f_171404_);
                    }
                }
                if (i == 3) {
                    fish.m_171599_("hump", box(0, 0, -w * 0.45F, -h * 0.75F, -1.5F, w * 0.9F, 2, 3),
                            PartPose.f_171404_);
                }
            }
            // All twelve bodies reuse the same texture corners, for example (0,0) for the body and
            // (24,0) for the eyes, so each variant texture paints one 64 by 64 layout.
            return LayerDefinition.m_171565_(mesh, 64, 64);
        }

        /**
         * Every part is reset first. The fins add to their angle with +=, so without this pass
         * their swing would build up from frame to frame.
         */
        @Override
        public void m_6973_(GardenAnimals.Goldfish fish, float limb, float amount, float age,
                float yaw, float pitch) {
            root.m_171331_().forEach(net.minecraft.client.model.geom.ModelPart::m_233569_);
            for (int i = 0; i < 12; i++) {
                var part = root.m_171324_("fish" + i);
                part.f_104207_ = i == fish.variant();
                if (!part.f_104207_) {
                    continue;
                }
                // When m_20069_() is false, the body and tail cycles run 1.7 times faster and the
                // body's f_104205_ is set to 1.57, close to π/2. The fin cycle keeps its base rate
                // in both cases.
                float speed = fish.m_20069_() ? 1 : 1.7F;
                part.f_104204_ = 0.08F * Mth.m_14031_(age * 0.22F * speed);
                part.m_171324_("tail").f_104204_ = 0.36F * Mth.m_14031_(age * 0.3F * speed);
                for (int side : new int[]{-1, 1}) {
                    part.m_171324_("fin" + side).f_104204_ += side * 0.22F * Mth.m_14031_(age * 0.45F);
                }
                if (!fish.m_20069_()) {
                    part.f_104205_ = 1.57F;
                }
            }
        }
    }

    /**
     * One class serves both birds. The swan flag passed at construction matters only in m_6973_,
     * where it guards the lookups of the duck-only parts.
     */
    public static final class BirdModel extends HierarchicalModel<GardenAnimals.Waterfowl> {
        private final net.minecraft.client.model.geom.ModelPart root;
        private final boolean swan;

        BirdModel(net.minecraft.client.model.geom.ModelPart root, boolean swan) {
            this.root = root;
            this.swan = swan;
        }

        @Override
        public net.minecraft.client.model.geom.ModelPart m_142109_() {
            return root;
        }

        /**
         * The swan body is 10 × 7 × 16 with its pivot at height 17; the duck body is 7 × 5 × 10 at
         * height 18. Both are shifted by 1 on z. The head hangs from neck and then upper, so a
         * neck rotation carries the whole head.
         */
        static LayerDefinition layer(boolean swan) {
            MeshDefinition mesh = new MeshDefinition();
            var root = mesh.m_171576_();
            float w = swan ? 10 : 7;
            float h = swan ? 7 : 5;
            float len = swan ? 16 : 10;
            var body = root.m_171599_("body", box(0, 0, -w / 2, -h / 2, -len / 2, w, h, len),
                    PartPose.m_171419_(0, swan ? 17 : 18, 1));
            for (int side : new int[]{-1, 1}) {
                // Each wing pivots just inside the body's side (w/2 − 0.2) and runs 85% of the
                // body length, starting 0.3 len ahead of the centre.
                body.m_171599_("wing" + side, box(0, 28, side < 0 ? -1.6F : 0, -2, -len * 0.3F,
                        1.6F, h * 0.75F, len * 0.85F), PartPose.m_171419_(side * (w / 2 - 0.2F), -1, 0));
                // Each leg pivots at ±0.23 w, 1 unit above the body's underside. Its foot is
                // placed at the leg's own height (3 for swans, 3.5 for ducks), so the foot sits at
                // the leg's end.
                var leg = body.m_171599_("leg" + side, box(40, 0, -0.4F, 0, -0.5F, 0.8F,
                        swan ? 3 : 3.5F, 0.8F), PartPose.m_171419_(side * w * 0.23F, h / 2 - 1, 1));
                leg.m_171599_("foot", box(40, 7, -1, 0, -2.4F, 2, 0.4F, 3), PartPose.m_171419_(0, swan ? 3 : 3.5F, 0));
            }
            body.m_171599_("tail", box(32, 12, -w * 0.33F, -0.5F, 0, w * 0.66F, 1.2F, swan ? 5 : 3),
                    PartPose.m_171423_(0, -0.5F, len / 2 - 0.5F, -0.3F, 0, 0));
            var neck = body.m_171599_("neck", box(32, 28, -1.4F, swan ? -5 : -3, -1.2F, 2.8F,
                    swan ? 6 : 4, 2.8F), PartPose.m_171423_(0, -h / 2 + 0.5F, -len / 2 + 0.6F, 0.18F, 0, 0));
            // Ducks get an empty upper part. This keeps the lookup path body → neck → upper → head
            // in m_6973_ the same for both birds, while still placing the head 2.5 units along the
            // neck.
            var upper = neck.m_171599_("upper", swan ? box(32, 28, -1.2F, -5, -1.1F, 2.4F, 6, 2.4F)
                    : CubeListBuilder.m_171558_(), PartPose.m_171423_(0, swan ? -4 : -2.5F, 0, -0.3F, 0, 0));
            var head = upper.m_171599_("head", box(0, 48, -2, -2, -3, 4, 3.5F, 4), PartPose.m_171419_(0, swan ? -4 : 0, -0.7F));
            head.m_171599_("bill", box(20, 48, -1, -0.5F, swan ? -5.8F : -5, 2,
                    1.1F, swan ? 3 : 2.3F), PartPose.f_171404_);
            for (int side : new int[]{-1, 1}) {
                head.m_171599_("eye" + side, box(30, 48, side < 0 ? -0.08F : 0, -0.15F, -0.15F,
                        0.08F, 0.7F, 0.7F), PartPose.m_171419_(side * 2, -0.7F, -1.7F));
            }
            // Crest, sails and cheeks exist only in the duck layer, and m_6973_ shows them only
            // for birds that are neither female() nor m_6162_().
            if (!swan) {
                head.m_171599_("crest", box(0, 56, -1.6F, -1, 0, 3.2F, 1.2F, 4),
                        PartPose.m_171423_(0, -1.4F, 0.5F, -0.32F, 0, 0));
                for (int side : new int[]{-1, 1}) {
                    body.m_171599_("sail" + side, box(42, 32, -0.3F, -5, -1, 0.6F, 5, 4),
                            PartPose.m_171423_(side * 2.6F, -h / 2 + 0.4F, 2.2F, -0.3F, side * 0.2F, side * 0.3F));
                    head.m_171599_("cheek" + side, box(42, 44, side < 0 ? -0.3F : 0, -1, -0.5F, 0.3F, 3, 4),
                            PartPose.m_171423_(side * 1.8F, 0.5F, -0.7F, -0.2F, side * 0.12F, side * 0.2F));
                }
            }
            return LayerDefinition.m_171565_(mesh, 64, 64);
        }

        /**
         * After a full reset, the method layers head look and bob, body sway, leg gait, wing pose,
         * an optional display neck dip and duck ornament visibility.
         */
        @Override
        public void m_6973_(GardenAnimals.Waterfowl bird, float limb, float amount, float age,
                float yaw, float pitch) {
            root.m_171331_().forEach(net.minecraft.client.model.geom.ModelPart::m_233569_);
            var body = root.m_171324_("body");
            var neck = body.m_171324_("neck");
            var head = neck.m_171324_("upper").m_171324_("head");
            // Look input is scaled down: a yaw of 45 becomes 0.54. The head bob's phase is offset
            // by m_19879_().
            head.f_104204_ = yaw * 0.012F;
            head.f_104203_ = pitch * 0.014F + 0.025F * Mth.m_14031_(age * 0.055F + bird.m_19879_());
            body.f_104205_ = (bird.m_20069_() ? 0.025F : 0.015F) * Mth.m_14031_(age * 0.09F);
            // When m_20069_() holds, the legs paddle from age at a fixed amplitude of 0.5.
            // Otherwise they follow limb × 0.7 with amplitude amount × 0.9, so with amount 0 the
            // legs stay at rest.
            float pace = bird.m_20069_() ? age * 0.28F : limb * 0.7F;
            for (int side : new int[]{-1, 1}) {
                // The π added on side −1 puts the two legs half a cycle apart.
                body.m_171324_("leg" + side).f_104203_ = Mth.m_14089_(pace + (side < 0 ? (float) Math.PI : 0))
                        * (bird.m_20069_() ? 0.5F : amount * 0.9F);
            }
            // Display values above 25 open the wings. Example: display 38 gives m_14031_((38 − 25)
            // × 0.12) = m_14031_(1.56), times 0.45. Values 1..25 drive the neck dip instead, and 0
            // or less does neither.
            float spread = bird.display() > 25 ? Mth.m_14031_((bird.display() - 25) * 0.12F) * 0.45F : 0;
            for (int side : new int[]{-1, 1}) {
                // Wings take spread only while m_20096_() or m_20069_() holds. Otherwise they use
                // the flap 0.6 + 0.35 × m_14031_(age × 0.7), mirrored by side.
                body.m_171324_("wing" + side).f_104205_ = side
                        * (bird.m_20096_() || bird.m_20069_() ? spread : 0.6F + 0.35F * Mth.m_14031_(age * 0.7F));
            }
            if (bird.display() > 0 && bird.display() <= 25) {
                // Additive, on top of the neck's baked angle restored by the reset.
                neck.f_104203_ += 0.45F * Mth.m_14031_(bird.display() * 0.1F);
                head.f_104204_ += 0.4F * Mth.m_14031_(age * 0.16F);
            }
            // The swan mesh has no sail, cheek or crest children, so these lookups are skipped for
            // swans.
            if (!swan) {
                for (int side : new int[]{-1, 1}) {
                    body.m_171324_("sail" + side).f_104207_ = !bird.female() && !bird.m_6162_();
                    head.m_171324_("cheek" + side).f_104207_ = !bird.female() && !bird.m_6162_();
                }
                head.m_171324_("crest").f_104207_ = !bird.female() && !bird.m_6162_();
            }
        }

        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light,
                int overlay, float red, float green, float blue, float alpha) {
            // When f_102610_ is set, the whole bird is shifted by 0.75 on y and drawn at half
            // scale. The m_85836_/m_85849_ pair restores the pose afterwards.
            if (f_102610_) {
                poseStack.m_85836_();
                poseStack.m_85837_(0, 0.75, 0);
                poseStack.m_85841_(0.5F, 0.5F, 0.5F);
                super.m_7695_(poseStack, buffer, light, overlay, red, green, blue, alpha);
                poseStack.m_85849_();
            } else {
                super.m_7695_(poseStack, buffer, light, overlay, red, green, blue, alpha);
            }
        }
    }

    /**
     * Cat model rigged at runtime: the head and shoulders follow the body rotation,
     * and paws are placed by two-bone solving with fixed limb lengths.
     */
    public static final class AnimatedCatModel extends CatModel<GardenAnimals.CountryCat> {
        /**
         * Child parts fetched once in the constructor, so the per-frame code avoids looking them
         * up by name.
         */
        private final ModelPart earLeft;
        private final ModelPart earRight;
        private final ModelPart jaw;
        private final ModelPart modelRoot;
        private final ModelPart pawLeft;
        private final ModelPart pawRight;
        private final ModelPart haunch;
        private final ModelPart hindPawLeft;
        private final ModelPart hindPawRight;
        /**
         * Scratch quaternions and vectors reused on every frame. jointRotation holds the inverse
         * body rotation in rememberRig but is reassigned by many other steps, so its value holds
         * only right after the line that sets it.
         */
        private final Quaternionf jointRotation = new Quaternionf();
        /**
         * The body's rotation recorded by rememberRig before any action offset; attachRig and
         * connectTail build the added body turn from it.
         */
        private final Quaternionf bodyBefore = new Quaternionf();
        private final Quaternionf bodyDelta = new Quaternionf();
        /**
         * Scratch storage for head and segment rotations, reassigned by several methods within one
         * frame.
         */
        private final Quaternionf upperRotation = new Quaternionf();
        private final Quaternionf lowerRotation = new Quaternionf();
        /**
         * Shoulder and hip pivots relative to the body, in the body's unrotated frame. Index 0 is
         * f_170755_/f_170753_ and index 1 is f_170756_/f_170754_.
         */
        private final Vector3f[] shoulderLocal = {new Vector3f(), new Vector3f()};
        /**
         * The rest end point of each foreleg in model space, 10 units (two 5-unit segments) along
         * the leg's rotated +y from its pivot.
         */
        private final Vector3f[] neutralFoot = {new Vector3f(), new Vector3f()};
        private final Vector3f[] hipLocal = {new Vector3f(), new Vector3f()};
        /**
         * neutralNeckLocal is the head pivot moved 2 on z, and headLocal a point 2 along the
         * head's own z axis, both relative to the body in its unrotated frame. attachRig blends
         * between them.
         */
        private final Vector3f neutralNeckLocal = new Vector3f();
        private final Vector3f headLocal = new Vector3f();
        /**
         * The head pivot before the action offsets; attachRig carries any later shift in it over
         * to the re-seated head.
         */
        private final Vector3f oldHead = new Vector3f();
        private final Vector3f rigPoint = new Vector3f();
        private final Vector3f rigDirection = new Vector3f();
        private final Vector3f rigBend = new Vector3f();
        private final Vector3f rigElbow = new Vector3f();
        private final Vector3f rigEuler = new Vector3f();
        /**
         * The offset of f_103133_ from the body in the body's unrotated frame, recorded before the
         * action offsets and re-applied by connectTail.
         */
        private final Vector3f tailBodyAnchor = new Vector3f();
        private final Vector3f tailJoint = new Vector3f();

        AnimatedCatModel(ModelPart root) {
            super(root);
            modelRoot = root;
            earLeft = f_103135_.m_171324_("ear_left");
            earRight = f_103135_.m_171324_("ear_right");
            jaw = f_103135_.m_171324_("jaw");
            pawLeft = f_170755_.m_171324_("paw");
            pawRight = f_170756_.m_171324_("paw");
            haunch = f_103136_.m_171324_("haunch");
            hindPawLeft = f_170753_.m_171324_("paw");
            hindPawRight = f_170754_.m_171324_("paw");
        }

        /**
         * All parts are reset before the inherited step because the leg pivots are then pushed
         * with +=: 1 on f_104202_ for the forelegs and 2 for the hind legs. Without the reset
         * these pushes would add up across frames.
         */
        @Override
        public void m_6839_(GardenAnimals.CountryCat cat, float limb, float amount, float partial) {
            modelRoot.m_171331_().forEach(ModelPart::m_233569_);
            super.m_6839_(cat, limb, amount, partial);
            f_170755_.f_104202_ += 1.0F;
            f_170756_.f_104202_ += 1.0F;
            f_170753_.f_104202_ += 2.0F;
            f_170754_.f_104202_ += 2.0F;
        }

        /**
         * Joins the six position and angle fields of each part in m_171331_() order, with ':'
         * inside a part and ';' between parts. Two poses give equal strings only when every value
         * matches exactly.
         */
        String poseSignature() {
            return modelRoot.m_171331_()
                    .map(part -> part.f_104200_ + ":" + part.f_104201_ + ":" + part.f_104202_
                            + ":" + part.f_104203_ + ":" + part.f_104204_ + ":" + part.f_104205_)
                    .collect(Collectors.joining(";"));
        }

        /**
         * Takes the point 5/16 along f_170756_'s paw and maps it through the inverse of
         * f_103135_'s matrix; the /16 and ×16 convert between part units and pose units. It passes
         * only when the point lies in x −5.8..−3, y −3.5..4 and z −3.5..2 of that frame.
         */
        boolean washPawFitsFace() {
            PoseStack pose = new PoseStack();
            f_170756_.m_104299_(pose);
            pawRight.m_104299_(pose);
            Vector3f point = pose.m_85850_().m_252922_().transformPosition(new Vector3f(0, 5 / 16.0F, 0));
            PoseStack headPose = new PoseStack();
            f_103135_.m_104299_(headPose);
            point.mulPosition(new Matrix4f(headPose.m_85850_().m_252922_()).invert()).mul(16);
            return point.x >= -5.8F && point.x <= -3.0F && point.y >= -3.5F
                    && point.y <= 4.0F && point.z >= -3.5F && point.z <= 2.0F;
        }

        /**
         * Places an equal-length two-segment chain so its end reaches target. The reach is kept
         * between 0.05 and 2 × segment − 0.005, so an out-of-range target leaves the chain almost
         * straight toward it. The hint has its component along the direction removed to give the
         * bend side; if what remains is nearly zero (squared length below 0.0001), the x axis is
         * used instead.
         */
        private void solveChain(ModelPart upper, ModelPart lower, Vector3f target,
                float hintX, float hintY, float hintZ, float segment) {
            rigDirection.set(target).sub(upper.f_104200_, upper.f_104201_, upper.f_104202_);
            float reach = Mth.m_14036_(rigDirection.length(), 0.05F, segment * 2 - 0.005F);
            rigDirection.normalize();
            rigBend.set(hintX, hintY, hintZ);
            rigBend.fma(-rigBend.dot(rigDirection), rigDirection);
            if (rigBend.lengthSquared() < 0.0001F) {
                rigBend.set(hintX == 0 ? 1 : hintX, 0, 0);
            }
            rigBend.normalize();
            // The elbow sits halfway along reach, offset sideways by √(segment² − (reach/2)²).
            // Example: segment 5 and reach 8 give 4 along and 3 to the bend side. Math.max guards
            // the root against rounding below zero.
            float along = reach * 0.5F;
            float alongPart = (float) Math.sqrt(Math.max(0, segment * segment - along * along));
            rigElbow.set(rigDirection).mul(along).fma(alongPart, rigBend)
                    .add(upper.f_104200_, upper.f_104201_, upper.f_104202_);

            // The part boxes extend along +y from their pivots, so the upper rotation is the one
            // that turns +y onto the elbow direction, stored through its ZYX Euler angles.
            rigPoint.set(rigElbow).sub(upper.f_104200_, upper.f_104201_, upper.f_104202_).normalize();
            upperRotation.rotationTo(0, 1, 0, rigPoint.x, rigPoint.y, rigPoint.z);
            upperRotation.getEulerAnglesZYX(rigEuler);
            upper.m_171327_(rigEuler.x, rigEuler.y, rigEuler.z);

            // The lower segment aims from the elbow at the end of the limited reach, not at the
            // raw target. Its rotation is premultiplied by the inverse of the upper rotation
            // because the paw is a child of the upper part and takes local angles.
            rigPoint.set(rigDirection).mul(reach).add(upper.f_104200_, upper.f_104201_, upper.f_104202_)
                    .sub(rigElbow).normalize();
            lowerRotation.rotationTo(0, 1, 0, rigPoint.x, rigPoint.y, rigPoint.z);
            lowerRotation.premul(jointRotation.set(upperRotation).conjugate()).getEulerAnglesZYX(rigEuler);
            lower.m_171327_(rigEuler.x, rigEuler.y, rigEuler.z);
        }

        /**
         * The point 3/16 along f_170754_'s paw, expressed in f_103135_'s frame, must lie in x
         * −5..−2.7 and y −4.8..−2.5, with |z| below 1.5.
         */
        boolean hindPawAtEar() {
            PoseStack pose = new PoseStack();
            f_170754_.m_104299_(pose);
            hindPawRight.m_104299_(pose);
            Vector3f point = pose.m_85850_().m_252922_().transformPosition(new Vector3f(0, 3 / 16.0F, 0));
            PoseStack h = new PoseStack();
            f_103135_.m_104299_(h);
            point.mulPosition(new Matrix4f(h.m_85850_().m_252922_()).invert()).mul(16);
            return point.x > -5.0F && point.x < -2.7D && point.y > -4.8D
                    && point.y < -2.5D && Math.abs(point.z) < 1.5D;
        }

        /**
         * The tail pivot's offset from the body pivot is rotated by the inverse of the body's ZYX
         * rotation. This lets connectTail re-apply whatever body rotation the action sets later.
         */
        private void rememberTailAnchor() {
            tailBodyAnchor.set(
                    f_103133_.f_104200_ - f_103136_.f_104200_,
                    f_103133_.f_104201_ - f_103136_.f_104201_,
                    f_103133_.f_104202_ - f_103136_.f_104202_)
                    .rotate(jointRotation.rotationZYX(
                            f_103136_.f_104205_, f_103136_.f_104204_, f_103136_.f_104203_).conjugate());
        }

        /**
         * If haunch is turned, the anchor is first swung about (0, 11, 0), the haunch pivot given
         * in layer(). It is then rotated by the body's current rotation and moved to the body's
         * position, so the tail base stays on the body.
         */
        private void connectTail() {
            tailJoint.set(tailBodyAnchor);
            if (haunch.f_104205_ != 0) {
                tailJoint.sub(0, 11, 0).rotateZ(haunch.f_104205_).add(0, 11, 0);
            }
            tailJoint.rotate(jointRotation.rotationZYX(
                            f_103136_.f_104205_, f_103136_.f_104204_, f_103136_.f_104203_))
                    .add(f_103136_.f_104200_, f_103136_.f_104201_, f_103136_.f_104202_);
            if (haunch.f_104205_ != 0) {
                // bodyDelta is body × rotZ(haunch) × body⁻¹, the haunch turn expressed in model
                // space. Premultiplying it onto f_103133_'s rotation turns the tail with the
                // haunch.
                bodyDelta.set(jointRotation).rotateZ(haunch.f_104205_).mul(bodyBefore.set(jointRotation).conjugate());
                upperRotation.rotationZYX(f_103133_.f_104205_, f_103133_.f_104204_, f_103133_.f_104203_).premul(bodyDelta).getEulerAnglesZYX(rigEuler);
                f_103133_.m_171327_(rigEuler.x, rigEuler.y, rigEuler.z);
            }
            f_103133_.m_104227_(tailJoint.x, tailJoint.y, tailJoint.z);
            // The second tail part is placed 8 units along the first part's rotated +y axis.
            // tailJointsConnected checks exactly this to within 0.0001.
            tailJoint.set(0, 8, 0).rotate(jointRotation.rotationZYX(
                            f_103133_.f_104205_, f_103133_.f_104204_, f_103133_.f_104203_))
                    .add(f_103133_.f_104200_, f_103133_.f_104201_, f_103133_.f_104202_);
            f_103134_.m_104227_(tailJoint.x, tailJoint.y, tailJoint.z);
        }

        boolean tailJointsConnected() {
            Vector3f expected = new Vector3f(0, 8, 0).rotate(new Quaternionf().rotationZYX(
                    f_103133_.f_104205_, f_103133_.f_104204_, f_103133_.f_104203_))
                    .add(f_103133_.f_104200_, f_103133_.f_104201_, f_103133_.f_104202_);
            return expected.distance(f_103134_.f_104200_, f_103134_.f_104201_, f_103134_.f_104202_) < 0.0001F;
        }

        /**
         * Returns a description of the first fault found, or "" when none is found. For each
         * foreleg it samples the upper segment's corners at y 0.25..4.75 in body space. The body
         * box in layer() spans x −2..2, y 3..11 and z −8..−2; the back test uses x and y just
         * inside that and z just past −2. It then requires the paw pivot to match the upper tip.
         */
        String forelegProblem() {
            PoseStack hp = new PoseStack();
            f_103135_.m_104299_(hp);
            Matrix4f headInverse = new Matrix4f(hp.m_85850_().m_252922_()).invert();
            PoseStack bp = new PoseStack();
            f_103136_.m_104299_(bp);
            Matrix4f bodyInverse = new Matrix4f(bp.m_85850_().m_252922_()).invert();
            for (ModelPart leg : List.of(f_170755_, f_170756_)) {
                PoseStack pose = new PoseStack();
                leg.m_104299_(pose);
                Vector3f elbow = pose.m_85850_().m_252922_().transformPosition(new Vector3f(0, 5 / 16.0F, 0));
                for (float y = 0.25F; y <= 5.0F; y += 0.5F) for (int x : new int[]{-1, 1}) for (int z : new int[]{-1, 1}) {
                    Vector3f bodyPoint = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F))
                            .mulPosition(bodyInverse).mul(16);
                    if (Math.abs(bodyPoint.x) < 1.9D && bodyPoint.y > 3.1D && bodyPoint.y < 10.9D
                            && bodyPoint.z > -1.95F) {
                        return "upper foreleg emerged through back " + bodyPoint;
                    }
                }
                leg.m_171324_("paw").m_104299_(pose);
                Vector3f origin = pose.m_85850_().m_252922_().transformPosition(new Vector3f());
                if (elbow.distance(origin) > 0.00001F) return "detached elbow";
                // The lower segment is sampled on a 3 × 3 grid at y 1.5..5. Points are checked
                // against a box just inside the head cube (x ±2.75, y ±2.25, z −3..2) and a torso
                // box whose y runs to 18.95, which also covers the haunch's 11..19.
                for (float x : new float[]{-1, 0, 1}) for (float z : new float[]{-1, 0, 1})
                    for (float y = 1.5F; y <= 5.0F; y += 0.5F) {
                    Vector3f world = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
                    Vector3f headPoint = new Vector3f(world).mulPosition(headInverse).mul(16);
                    if (headPoint.x > -2.7D && headPoint.x < 2.7D && headPoint.y > -2.2D
                            && headPoint.y < 2.2D && headPoint.z > -2.95D && headPoint.z < 1.95D) {
                        return "forearm in head " + headPoint;
                    }
                    Vector3f bodyPoint = new Vector3f(world).mulPosition(bodyInverse).mul(16);
                    if (bodyPoint.x > -1.95D && bodyPoint.x < 1.95D && bodyPoint.y > 3.05D
                            && bodyPoint.y < 18.95D && bodyPoint.z > -6.0F && bodyPoint.z < -2.05D) {
                        return "forearm in torso " + bodyPoint;
                    }
                }
            }
            return "";
        }

        boolean rollPawsOutsideFaceAndBody() {
            return forelegProblem().isEmpty();
        }

        /**
         * The lengths are 5 for the forelegs and 3 for the hind legs, matching the segment heights
         * and paw offsets in layer(). Both pivot-to-paw and paw-to-tip distances, converted by
         * ×16, must match within 0.0001.
         */
        boolean limbLengthsFixed() {
            for (ModelPart leg : List.of(f_170755_, f_170756_, f_170753_, f_170754_)) {
                float length = leg == f_170755_ || leg == f_170756_ ? 5 : 3;
                PoseStack pose = new PoseStack();
                leg.m_104299_(pose);
                Vector3f hip = pose.m_85850_().m_252922_().transformPosition(new Vector3f());
                leg.m_171324_("paw").m_104299_(pose);
                Vector3f pawBase = pose.m_85850_().m_252922_().transformPosition(new Vector3f());
                Vector3f tip = pose.m_85850_().m_252922_().transformPosition(new Vector3f(0, length / 16.0F, 0));
                if (Math.abs(hip.distance(pawBase) * 16 - length) > 0.0001F
                        || Math.abs(pawBase.distance(tip) * 16 - length) > 0.0001F) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Runs after the inherited animation and before the action offsets. jointRotation is set
         * to the inverse body rotation, so each recorded offset is body-relative and unrotated.
         * neutralFoot is the exception: it stays in model space.
         */
        private void rememberRig() {
            bodyBefore.rotationZYX(f_103136_.f_104205_, f_103136_.f_104204_, f_103136_.f_104203_);
            jointRotation.set(bodyBefore).conjugate();
            oldHead.set(f_103135_.f_104200_, f_103135_.f_104201_, f_103135_.f_104202_);
            neutralNeckLocal.set(
                    f_103135_.f_104200_ - f_103136_.f_104200_,
                    f_103135_.f_104201_ - f_103136_.f_104201_,
                    f_103135_.f_104202_ + 2 - f_103136_.f_104202_).rotate(jointRotation);
            headLocal.set(0, 0, 2)
                    .rotate(upperRotation.rotationZYX(
                            f_103135_.f_104205_, f_103135_.f_104204_, f_103135_.f_104203_))
                    .add(f_103135_.f_104200_ - f_103136_.f_104200_,
                            f_103135_.f_104201_ - f_103136_.f_104201_,
                            f_103135_.f_104202_ - f_103136_.f_104202_)
                    .rotate(jointRotation);
            // Writes both sides of shoulderLocal, hipLocal and neutralFoot. upperRotation is
            // reused as scratch here for the head and leg rotations.
            for (int i = 0; i < 2; i++) {
                ModelPart hip = i == 0 ? f_170753_ : f_170754_;
                hipLocal[i].set(
                        hip.f_104200_ - f_103136_.f_104200_,
                        hip.f_104201_ - f_103136_.f_104201_,
                        hip.f_104202_ - f_103136_.f_104202_).rotate(jointRotation);
                ModelPart leg = i == 0 ? f_170755_ : f_170756_;
                shoulderLocal[i].set(
                        leg.f_104200_ - f_103136_.f_104200_,
                        leg.f_104201_ - f_103136_.f_104201_,
                        leg.f_104202_ - f_103136_.f_104202_).rotate(jointRotation);
                neutralFoot[i].set(0, 10, 0)
                        .rotate(upperRotation.rotationZYX(
                                leg.f_104205_, leg.f_104204_, leg.f_104203_))
                        .add(leg.f_104200_, leg.f_104201_, leg.f_104202_);
            }
        }

        /**
         * blend moves the head anchor from headLocal toward neutralNeckLocal and is full from
         * blend 0.35 upward; blend 0.175 gives halfway. The anchor is rotated with the current
         * body, placed at the body position plus the head's shift since rememberRig, and turned by
         * bodyDelta, the rotation the action added to the body.
         */
        private void attachRig(float blend) {
            jointRotation.rotationZYX(f_103136_.f_104205_, f_103136_.f_104204_, f_103136_.f_104203_);
            bodyDelta.set(jointRotation).mul(bodyBefore.conjugate());
            float dx = f_103135_.f_104200_ - oldHead.x;
            float dy = f_103135_.f_104201_ - oldHead.y;
            float dz = f_103135_.f_104202_ - oldHead.z;
            rigPoint.set(headLocal).lerp(neutralNeckLocal, Mth.m_14036_(blend / 0.35F, 0, 1))
                    .rotate(jointRotation).add(
                    f_103136_.f_104200_ + dx,
                    f_103136_.f_104201_ + dy,
                    f_103136_.f_104202_ + dz);
            upperRotation.rotationZYX(
                    f_103135_.f_104205_, f_103135_.f_104204_, f_103135_.f_104203_)
                    .premul(bodyDelta);
            // The anchor lies 2 ahead along the head's z axis, so the pivot is stepped back 2
            // along the new head z after being moved onto it.
            f_103135_.m_104227_(rigPoint.x, rigPoint.y, rigPoint.z);
            rigDirection.set(0, 0, 2).rotate(upperRotation);
            f_103135_.f_104200_ -= rigDirection.x;
            f_103135_.f_104201_ -= rigDirection.y;
            f_103135_.f_104202_ -= rigDirection.z;
            upperRotation.getEulerAnglesZYX(rigEuler);
            f_103135_.m_171327_(rigEuler.x, rigEuler.y, rigEuler.z);

            // The shoulders are re-placed from shoulderLocal with the current body rotation, moved
            // up to 1.5 toward −z as blend settles, so the forelegs ride with the body.
            for (int i = 0; i < 2; i++) {
                rigPoint.set(shoulderLocal[i])
                        .add(0, 0, -1.5F * Mth.m_14036_(blend / 0.35F, 0, 1))
                        .rotate(jointRotation).add(
                        f_103136_.f_104200_, f_103136_.f_104201_, f_103136_.f_104202_);
                (i == 0 ? f_170755_ : f_170756_).m_104227_(
                        rigPoint.x, rigPoint.y, rigPoint.z);
            }
        }

        /**
         * Uses a fixed bend hint of (side, 0.8, 0.25) and a 5-unit segment, the foreleg length.
         */
        private void solveArm(ModelPart upper, ModelPart lower, Vector3f target, int side) {
            solveChain(upper, lower, target, side, 0.8F, 0.25F, 5);
        }

        /**
         * Starts from the mesh OcelotModel.m_170768_ builds, then calls m_171599_ on its root for
         * body, the four legs and head, with a 64 by 32 texture.
         */
        static LayerDefinition layer() {
            MeshDefinition mesh = OcelotModel.m_170768_(CubeDeformation.f_171458_);
            PartDefinition root = mesh.m_171576_();
            // The body is turned π/2 at (0, 12, −10). Haunch and waist are its children at (0, 11,
            // 0), the pivot that connectTail and the action-6 hips swing around.
            PartDefinition torso = root.m_171599_("body", box(20, 0, -2, 3, -8, 4, 8, 6),
                    PartPose.m_171423_(0, 12, -10, (float) Math.PI / 2, 0, 0));
            torso.m_171599_("haunch", box(20, 8, -2, 0, -8, 4, 8, 6), PartPose.m_171419_(0, 11, 0));
            torso.m_171599_("waist", box(20, 6, -1.9F, -1.5F, -7.9F, 3.8F, 3, 5.8F),
                    PartPose.m_171419_(0, 11, 0));
            for (int side : new int[]{-1, 1}) {
                // Each hind leg is two 3-tall segments, with the paw and a joint cube placed at
                // (0, 3, 0). limbLengthsFixed and the action-6 solve both rely on that length of
                // 3.
                PartDefinition leg = root.m_171599_(side < 0 ? "right_hind_leg" : "left_hind_leg",
                        box(8, 13, -1, 0, -1, 2, 3, 2), PartPose.m_171419_(side * 1.1F, 18, 7));
                leg.m_171599_("joint", box(8, 15, -0.9F, -0.9F, -0.9F, 1.8F, 1.8F, 1.8F),
                        PartPose.m_171419_(0, 3, 0));
                leg.m_171599_("paw", box(8, 16, -1, 0, -1, 2, 3, 2), PartPose.m_171419_(0, 3, 0));
            }
            for (int side : new int[]{-1, 1}) {
                // Each foreleg is two 5-tall segments joined at (0, 5, 0) with an elbow cube. Side
                // −1 is named right_front_leg and sits at x −1.2.
                PartDefinition leg = root.m_171599_(side < 0 ? "right_front_leg" : "left_front_leg",
                        box(40, 0, -1, 0, -1, 2, 5, 2), PartPose.m_171419_(side * 1.2F, 14.1F, -4));
                leg.m_171599_("elbow", box(40, 3, -1, -1, -1, 2, 2, 2), PartPose.m_171419_(0, 5, 0));
                leg.m_171599_("paw", box(40, 5, -1, 0, -1, 2, 5, 2), PartPose.m_171419_(0, 5, 0));
            }
            // The head is a 5.5 × 4.5 × 5 cube plus a thin second cube ahead of its front face.
            // The jaw, ears and collar are its children.
            PartDefinition head = root.m_171599_("head",
                    CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.75F, -2.25F, -3, 5.5F, 4.5F, 5)
                            .m_171514_(0, 24).m_171481_(-1.5F, 0.1F, -3.9F, 3, 0.8F, 1.2F),
                    PartPose.m_171419_(0, 15, -9));
            head.m_171599_("jaw", box(0, 25, -1.3F, 0, -1.2F, 2.6F, 0.6F, 1.3F), PartPose.m_171419_(0, 0.9F, -2.7F));
            head.m_171599_("ear_left", box(0, 10, 1, -3.3F, -0.6F, 1.5F, 1.2F, 1.1F)
                    .m_171514_(0, 10).m_171481_(1.35F, -3.65F, -0.45F, 0.8F, 0.4F, 0.8F), PartPose.f_171404_);
            head.m_171599_("ear_right", box(6, 10, -2.5F, -3.3F, -0.6F, 1.5F, 1.2F, 1.1F)
                    .m_171514_(6, 10).m_171481_(-2.15F, -3.65F, -0.45F, 0.8F, 0.4F, 0.8F), PartPose.f_171404_);
            head.m_171599_("collar", box(50, 24, -2.1F, -2.1F, 1.8F, 4.2F, 4.2F, 0.7F), PartPose.f_171404_);
            return LayerDefinition.m_171565_(mesh, 64, 32);
        }

        /**
         * The order matters. The inherited pose is recorded by rememberTailAnchor and rememberRig,
         * action offsets are added, attachRig re-seats the head and shoulders, the legs are
         * solved, and connectTail runs last so the tail follows every body change.
         */
        @Override
        public void m_6973_(GardenAnimals.CountryCat cat, float limb, float amount,
                float age, float yaw, float pitch) {
            super.m_6973_(cat, limb, amount, age, yaw, pitch);
            rememberTailAnchor();
            rememberRig();
            // Clears both ear angles and the head's f_104205_ so only this method's values remain.
            // The collar shows only while m_21824_() holds.
            earRight.f_104205_ = earLeft.f_104205_ = 0;
            f_103135_.f_104205_ = 0;
            f_103135_.m_171324_("collar").f_104207_ = cat.m_21824_();
            // When neither m_28164_() nor m_21825_() holds, the tail angles are replaced, not
            // added to, by slow sways at 0.045 and 0.065 per unit of age.
            if (!cat.m_28164_() && !cat.m_21825_()) {
                f_103133_.f_104204_ = 0.08F * Mth.m_14031_(age * 0.045F);
                f_103134_.f_104204_ = 0.16F * Mth.m_14031_(age * 0.065F + 0.7F);
            }
            // The ear flick applies while m_14031_(age × 0.16 + m_19879_()) exceeds 0.97: the left
            // ear gets 0.15 and the right −0.0825 (−0.15 × 0.55).
            float ear = Mth.m_14031_(age * 0.16F + cat.m_19879_()) > 0.97F ? 0.15F : 0;
            earLeft.f_104205_ = ear;
            earRight.f_104205_ = -ear * 0.55F;

            int action = cat.action();
            // Action posing is skipped for action 0, for m_28164_(), for m_21825_(), for amount
            // above 0.08 and for m_165925_ above 0.0025. In those cases only the tail is
            // reattached.
            if (action == 0 || cat.m_28164_() || cat.m_21825_() || amount > 0.08F
                    || cat.m_20184_().m_165925_() > 0.0025D) {
                connectTail();
                return;
            }
            // age minus the integer tick counter f_19797_ recovers the partial tick that the
            // action timers expect.
            float partial = age - cat.f_19797_;
            float fade = cat.actionBlend(partial);
            float t = cat.actionElapsed(partial);
            // settling is fade/0.35, limited to 0..1, and scales down the head angles left by the
            // inherited animation. Fade 0.1 keeps about 71% of them; fade 0.35 or more removes
            // them.
            float settling = Mth.m_14036_(fade / 0.35F, 0, 1);
            f_103135_.f_104204_ *= 1 - settling;
            f_103135_.f_104203_ *= 1 - settling;
            if (action == 1) {
                // Head tilts on f_104203_ and leans on f_104205_. The right forepaw is aimed at a
                // head-local point further below.
                f_103135_.f_104203_ += (0.35F + 0.08F * Mth.m_14031_(t * 0.5F)) * fade;
                f_103135_.f_104205_ = -0.12F * fade;
            } else if (action == 2) {
                // The body and head drop by 2 and 0.6 on y, and the forefeet go to fixed points at
                // (±1.6, 24.1, −7).
                f_103136_.f_104203_ += 0.2F * fade;
                f_103136_.f_104201_ += 2.0F * fade;
                f_103135_.f_104201_ += 0.6F * fade;
                f_103135_.f_104203_ -= 0.2F * fade;
                f_103133_.f_104203_ -= 0.3F * fade;
            } else if (action == 3) {
                // The body leans and sinks slightly, while both tail parts add a sideways turn.
                f_103136_.f_104205_ = 0.08F * fade;
                f_103136_.f_104201_ += (0.7F + 0.04F * Mth.m_14031_(t * 0.12F)) * fade;
                f_103135_.f_104205_ = 0.1F * fade;
                f_103135_.f_104203_ += 0.12F * fade;
                f_103133_.f_104204_ += 0.3F * fade;
                f_103134_.f_104204_ += (0.35F + 0.08F * Mth.m_14031_(t * 0.07F)) * fade;
            } else if (action == 4) {
                // open is squared, so the jaw stays nearly shut near the start and end and peaks
                // at 0.85 × fade mid-action.
                float open = Mth.m_14031_((float) Math.PI * cat.actionProgress(partial));
                open *= open;
                jaw.f_104203_ = 0.85F * open * fade;  // mouth opens
                f_103135_.f_104203_ -= 0.32F * open * fade; // head tilts back
                earLeft.f_104205_ = -0.25F * open * fade;
                earRight.f_104205_ = 0.25F * open * fade;
                f_103134_.f_104204_ += 0.12F * fade;
            } else if (action == 5) {
                // A gentler head nod and lean at the same rate (0.32) as the right ear, with the
                // right forepaw targeting a moving head-local point.
                f_103135_.f_104203_ += (0.1F + 0.04F * Mth.m_14031_(t * 0.32F)) * fade;
                f_103135_.f_104205_ = -0.1F * fade;
                earRight.f_104205_ = 0.1F * Mth.m_14031_(t * 0.32F) * fade;
            } else if (action == 6) {
                // The haunch turns 2.0 × fade on z, and the head shifts 2.8 on y and turns 1.8 on
                // f_104204_. The hind legs are re-solved further below.
                haunch.f_104205_ = 2.0F * fade;
                f_103136_.f_104201_ += 0.4F * fade;
                f_103135_.f_104201_ += 2.8F * fade;
                f_103135_.f_104204_ += 1.8F * fade;
                earRight.f_104205_ = 0.12F * Mth.m_14031_(t * 0.8F) * fade;
                f_103134_.f_104204_ += 0.25F * fade;
            } else if (action == 7) {
                // Hind legs are set to −0.6 × fade. The forefeet reach outward, matching the
                // renderer's body roll for this action.
                f_103135_.f_104205_ = 0.16F * Mth.m_14031_(t * 0.16F) * fade;
                f_170753_.f_104203_ = f_170754_.f_104203_ = -0.6F * fade;
                f_103133_.f_104204_ += 0.45F * Mth.m_14031_(t * 0.15F) * fade;
                f_103134_.f_104204_ += 0.5F * fade;
            } else if (action == 8) {
                // The forepaws alternate lifting, driven by the t × 0.25 cycle used below.
                f_103136_.f_104201_ += 0.5F * fade;
                f_103135_.f_104203_ += (0.25F + 0.08F * Mth.m_14031_(t * 0.12F)) * fade;
                f_103135_.f_104204_ += 0.12F * Mth.m_14031_(t * 0.12F) * fade;
                f_103134_.f_104204_ += 0.35F * Mth.m_14031_(t * 0.25F) * fade;
            }
            // Runs after all offsets so the head and shoulders are re-seated from the final body
            // position and rotation.
            attachRig(fade);

            // Index 0 is f_170755_ with side +1 and index 1 is f_170756_ with side −1. The target
            // starts at the rest foot.
            for (int i = 0; i < 2; i++) {
                ModelPart leg = i == 0 ? f_170755_ : f_170756_;
                int side = i == 0 ? 1 : -1;
                rigPoint.set(neutralFoot[i]);
                if (action == 2) {
                    rigPoint.set(side * 1.6F, 24.1F, -7.0F);
                } else if (action == 7) {
                    rigPoint.set(side * 3.8F, 19.8F, -4.0F);
                } else if (action == 6 && i == 1) {
                    rigPoint.set(-3.6F, 24.1F, 0.0F);
                } else if (action == 8) { // front paws lift in turn
                    // beat is the positive half of side × m_14031_(t × 0.25), so one paw works
                    // while the other rests. out is full once beat reaches 1/3, and lift grows
                    // from beat 0.25 to 1; at beat 1 the foot is at (side × 3.1, 20.1, −7.2).
                    float beat = Math.max(0, side * Mth.m_14031_(t * 0.25F));
                    float out = Mth.m_14036_(beat * 3.0F, 0, 1);
                    float lift = Mth.m_14036_((beat - 0.25F) / 0.75F, 0, 1);
                    rigPoint.set(side * (1.4F + 1.7F * out), 24.1F - 4.0F * lift,
                            -4.0F - 3.2F * lift);
                } else if (i == 1 && (action == 1 || action == 5)) {
                    rigPoint.set(
                            action == 1 ? -4.2F : -4.3F,
                            action == 1 ? 2.5F : (action == 5
                                    ? -0.4F + 0.6F * Mth.m_14031_(t * 0.32F)
                                    : -2.2F + 0.35F * Mth.m_14031_(t * 0.8F)),
                            action == 1 ? -2.0F : 0);
                    // Actions 1 and 5 give the target in head space, so it is rotated by the
                    // head's current angles and moved to the head pivot.
                    rigPoint.rotate(jointRotation.rotationZYX(
                            f_103135_.f_104205_, f_103135_.f_104204_, f_103135_.f_104203_))
                            .add(f_103135_.f_104200_, f_103135_.f_104201_, f_103135_.f_104202_);
                }
                if (i == 1 && (action == 1 || action == 5) || action == 7) {
                    // Lifted feet first move sideways, fully by fade 0.35, then rise and reach
                    // from fade 0.35 to 1. Example: fade 0.5 puts x at the target and y and z
                    // about 23% of the way there.
                    float outward = Mth.m_14036_(fade / 0.35F, 0, 1);
                    float lift = Mth.m_14036_((fade - 0.35F) / 0.65F, 0, 1);
                    rigPoint.set(
                            Mth.m_14179_(outward, neutralFoot[i].x, rigPoint.x),
                            Mth.m_14179_(lift, neutralFoot[i].y, rigPoint.y),
                            Mth.m_14179_(lift, neutralFoot[i].z, rigPoint.z));
                } else {
                    // All other cases blend straight from the rest foot (fade 0) to the target
                    // (fade 1).
                    rigPoint.lerp(neutralFoot[i], 1 - fade);
                }
                boolean lifted = i == 1 && (action == 1 || action == 5) || action == 7 || action == 8;
                // Lifted legs bend toward (side, 0.8, 0.25), and grounded legs mostly toward +z
                // with (side × 0.15, 0.1, 1).
                solveChain(leg, i == 0 ? pawLeft : pawRight, rigPoint,
                        lifted ? side : side * 0.15F, lifted ? 0.8F : 0.1F,
                        lifted ? 0.25F : 1, 5);
            }

            // The hips are recomputed by swinging hipLocal about the haunch pivot and applying the
            // body rotation, as connectTail does for the tail. The feet are then planted at y 24.1
            // straight below.
            if (action == 6) {
                for (int i = 0; i < 2; i++) {
                    ModelPart leg = i == 0 ? f_170753_ : f_170754_;
                    ModelPart paw = i == 0 ? hindPawLeft : hindPawRight;
                    rigPoint.set(hipLocal[i]).sub(0, 11, 0).rotateZ(haunch.f_104205_)
                            .add(0, 11, 0).rotate(jointRotation.rotationZYX(
                                    f_103136_.f_104205_, f_103136_.f_104204_, f_103136_.f_104203_))
                            .add(f_103136_.f_104200_, f_103136_.f_104201_, f_103136_.f_104202_);
                    leg.m_104227_(rigPoint.x, rigPoint.y, rigPoint.z);
                    float x = leg.f_104200_;
                    float z = leg.f_104202_;
                    rigPoint.set(x, 24.1F, z);
                    if (i == 1) {
                        // The right hind paw (index 1) moves toward a head-local point from fade
                        // 0.65 onward and reaches it at 1. Its bend hint (0.227, 0, 0.974) is
                        // close to unit length.
                        float lift = Mth.m_14036_((fade - 0.65F) / 0.35F, 0, 1);
                        rigDirection.set(-3.6F, -3.6F + 0.18F * Mth.m_14031_(t * 1.1F), 0.3F)
                                .rotate(upperRotation.rotationZYX(
                                        f_103135_.f_104205_, f_103135_.f_104204_, f_103135_.f_104203_))
                                .add(f_103135_.f_104200_, f_103135_.f_104201_, f_103135_.f_104202_);
                        rigPoint.lerp(rigDirection, lift);
                    }
                    solveChain(leg, paw, rigPoint, i == 1 ? 0.227F : 1, 0,
                            i == 1 ? 0.974F : 0, 3);
                }
            }
            // Reattaches the tail to the final body and haunch pose after every other change.
            connectTail();
        }
    }
}
