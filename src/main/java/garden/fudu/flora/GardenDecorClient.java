/*
 * Client-side bouquet display for vases. During model registration, `additional` registers one
 * extra baked model per flower key plus a single shared stem model, and `renderers` binds
 * `Renderer` to the vase block entity type. For each of the vase's four slots that holds a known
 * flower, `Renderer` draws two stretched stem segments and a shrunken flower model, all placed
 * from `VaseLayout` points. `validate` looks up the same model locations once models are baked and
 * reports any that did not resolve, so it only gives meaningful results after `additional` has run
 * and baking has finished.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "fudu_flora", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GardenDecorClient {
    /**
     * One stem model is shared by every slot of every vase; it is stretched per segment rather
     * than modelled per length.
     */
    public static final ResourceLocation STEM = new ResourceLocation("fudu_flora", "block/vase_stem");

    /**
     * Builds the location for a flower key, so key "tulip" becomes
     * fudu_flora:block/vase_flower/tulip; the same function is used for registration, validation
     * and rendering, so all three always agree on the path.
     */
    public static ResourceLocation model(String flower) {
        return new ResourceLocation("fudu_flora", "block/vase_flower/" + flower);
    }

    @SubscribeEvent
    public static void additional(ModelEvent.RegisterAdditional event) {
        // Models not registered here are not baked on their own, and later lookups of these
        // locations would yield the missing model.
        GardenDecor.flowerKeys().forEach(key -> event.register(model(key)));
        event.register(STEM);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(GardenDecor.VASE_ENTITY.get(), Renderer::new);
    }

    /**
     * Returns one description per model that failed to load, so an empty list means every flower
     * model and the stem resolved.
     */
    public static List<String> validate() {
        var manager = Minecraft.m_91087_().m_91304_();
        List<String> failures = new ArrayList<>();
        for (String key : GardenDecor.flowerKeys()) {
            var baked = manager.getModel(model(key));
            // Two checks: identity with the manager's missing model catches an unregistered
            // location, while the texture-name test catches a model that loaded but whose texture
            // fell back to "missingno".
            if (baked == manager.m_119409_() || baked.m_6160_().m_245424_().m_246162_().toString().contains("missingno")) {
                failures.add("Vase flower model " + key);
            }
        }
        if (manager.getModel(STEM) == manager.m_119409_()) {
            failures.add("Vase stem model");
        }
        if (failures.isEmpty()) {
            // With five flower keys the marker reads FUDU_BOUQUET_MODELS_PASS flowers=5 stem=1.
            System.out.println("FUDU_BOUQUET_MODELS_PASS flowers=" + GardenDecor.flowerKeys().size() + " stem=1");
        }
        return failures;
    }

    /**
     * Keeps no state of its own; the provider context is accepted only to match the constructor
     * reference in `renderers`.
     */
    public static final class Renderer implements BlockEntityRenderer<VaseBlockEntity> {
        public Renderer(BlockEntityRendererProvider.Context context) {}

        @Override
        public void m_6922_(VaseBlockEntity vase, float partial, PoseStack pose, MultiBufferSource buffers,
                int light, int overlay) {
            Minecraft minecraft = Minecraft.m_91087_();
            var vertex = buffers.m_6299_(RenderType.m_110463_());
            // A slot whose flower value maps to no key is skipped completely, so an empty slot
            // draws neither stems nor head.
            for (int i = 0; i < 4; i++) {
                String flower = GardenDecor.flowerKey(vase.flower(i));
                if (flower == null) {
                    continue;
                }
                var model = minecraft.m_91304_().getModel(model(flower));
                // The stem bends at the vase mouth: one segment runs from the bottom to the mouth,
                // the second from the mouth to the flower head.
                stem(vase, VaseLayout.bottom(i), VaseLayout.mouth(i), pose, vertex, light, overlay);
                stem(vase, VaseLayout.mouth(i), VaseLayout.head(i), pose, vertex, light, overlay);
                var head = VaseLayout.head(i);
                double scale = 0.45D;
                pose.m_85836_();
                // The flower model spans 0 to 1 and is scaled to 0.45, so it is shifted back by
                // half of 0.45 to centre it; with head x = 0.5 the translation is 0.275 and the
                // model covers 0.275 to 0.725.
                pose.m_85837_(head.x() - scale * 0.5D, head.y(), head.z() - scale * 0.5D);
                pose.m_85841_((float) scale, (float) scale, (float) scale);
                minecraft.m_91289_().m_110937_().m_111067_(pose.m_85850_(), vertex, vase.m_58900_(),
                        model, 1.0F, 1.0F, 1.0F, light, overlay);
                // Popping the pose restores it so the next slot's translation starts from the
                // block origin again.
                pose.m_85849_();
            }
        }

        private void stem(VaseBlockEntity vase, VaseLayout.Point from, VaseLayout.Point to,
                PoseStack pose, VertexConsumer vertex, int light, int overlay) {
            var direction = new Vector3f((float) (to.x() - from.x()), (float) (to.y() - from.y()),
                    (float) (to.z() - from.z()));
            // The length is taken before `normalize`, which changes `direction` in place, so
            // reading it afterwards would always give 1.
            float length = direction.length();
            pose.m_85836_();
            pose.m_85837_(from.x(), from.y(), from.z());
            // Turns the model's upright +Y axis onto the segment direction, so a vertical segment
            // gets the identity rotation.
            pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), direction.normalize()));
            pose.m_85841_(1.0F, length, 1.0F);
            // This translation is applied in model space after the stretch, so the 1-wide stem is
            // centred on the segment axis; from (0.5,0,0.5) to (0.5,0.6,0.5), the stem stands 0.6
            // tall around x = z = 0.5.
            pose.m_85837_(-0.5D, 0.0D, -0.5D);
            Minecraft minecraft = Minecraft.m_91087_();
            minecraft.m_91289_().m_110937_().m_111067_(pose.m_85850_(), vertex, vase.m_58900_(),
                    minecraft.m_91304_().getModel(STEM), 1.0F, 1.0F, 1.0F, light, overlay);
            pose.m_85849_();
        }
    }
}
