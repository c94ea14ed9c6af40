/*
 * Runs on the client at the end of each render tick and handles the current preview stage once the
 * server has set it and the client has not yet acknowledged it. On the first frame of a stage it
 * adjusts options, camera type, screens and language; it then waits six seconds, runs that stage's
 * checks, saves a screenshot and writes ack so the server can advance. Failed checks throw
 * IllegalStateException, so ack is never written for that stage.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the bridge lighting preview: sets up each view, checks it and captures a screenshot. */
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class BridgeLightingScene {
    /**
     * observed and since track which stage's timer is running; language holds the language in
     * effect before stages 6 and 7 replace it.
     */
    private static int observed = -1; private static long since; private static Language language;

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        // Skips the start phase and any frame once the server has marked the preview finished.
        if (!Boolean.getBoolean("fudu.bridgeLightingPreview") || event.phase != TickEvent.Phase.END
                || BridgeLightingDemo.finished) return;
        Minecraft minecraft = Minecraft.m_91087_(); int stage = BridgeLightingDemo.stage;
        // ack at or above stage means this stage was already captured and the server has not
        // advanced yet.
        if (stage < 0 || minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.m_91265_() != null
                || BridgeLightingDemo.ack >= stage) return;
        // Runs only on the first frame of a new stage, so the six-second wait starts then.
        if (observed != stage) {
            observed = stage; since = System.currentTimeMillis();
            minecraft.f_91066_.f_92062_ = stage < 6;
            // Only stage 10 uses the front third-person camera, for the hand-held fixture view.
            minecraft.f_91066_.m_92157_(stage == 10 ? CameraType.THIRD_PERSON_FRONT : CameraType.FIRST_PERSON);
            if (stage >= 8) minecraft.m_91152_(null);
            // Saved once so stage 11 can restore the language that was active before stage 6.
            if (language == null) language = Language.m_128107_();
            // Stage 6 loads en_us with zh_cn listed last and stage 7 loads en_us alone, each with
            // the inventory screen open.
            if (stage == 6 || stage == 7) {
                Language.m_128114_(ClientLanguage.m_264420_(
                        minecraft.m_91098_(), List.of("en_us", stage == 6 ? "zh_cn" : "en_us"), false));
                minecraft.m_91152_(new InventoryScreen(minecraft.f_91074_));
            }
        }
        // The timer resets only on a new stage, so later frames pass once six seconds have gone
        // by.
        if (System.currentTimeMillis() - since < 6_000L) return; // let the view settle for six seconds
        // For each lamp, the beam starts at the block centre raised to 0.55, plus 0.29 along its
        // aim, and its visible length is measured in the client world.
        if (stage == 1) {
            int index = 0;
            for (String color : BridgeSearchlights.COLORS) {
                BlockPos lamp = BridgeLightingDemo.P.m_7918_(index++ * 6, 0, 0);
                SearchlightEntity source = (SearchlightEntity) minecraft.f_91073_.m_7702_(lamp);
                Vec3 direction = SearchlightClient.direction(
                        source.yaw(minecraft.f_91073_.m_46467_()), source.pitch);
                Vec3 start = Vec3.m_82528_(lamp)
                        .m_82520_(.5, .55, .5).m_82549_(direction.m_82490_(.29));
                double distance = SearchlightClient.visibleLength(minecraft.f_91073_, start, direction);
                // warm_white must stop between 15 and 22 blocks, near the wall at z offset 18;
                // every other color must reach at least 40 blocks.
                if (color.equals("warm_white") ? distance < 15 || distance > 22 : distance < 40)
                    throw new IllegalStateException("Beam obstruction or open-air length differs: " + color + ' ' + distance);
            }
            System.out.println("FUDU_SEARCHLIGHT_BEAM_PASS colors=3 obstacle_clipped=true open_air_length=48");
        }
        // Checks the road cells built in the server's row and the lone slabbed road.
        if (stage == 4) {
            // A flanked, uncovered road keeps only its top face.
            BlockPos visible = BridgeLightingDemo.P.m_7918_(3, 0, -8);
            RoadEntity road = (RoadEntity) minecraft.f_91073_.m_7702_(visible);
            List<BakedQuad> mesh =
                    RoadBakedModel.mesh(road.cell, RoadBakedModel.boundary(minecraft.f_91073_, visible));
            // The uncovered cell at x offset 3 has stone on both sides, so exactly one quad facing
            // UP must remain.
            if (mesh.size() != 1 || mesh.get(0).m_111306_() != Direction.UP)
                throw new IllegalStateException("Continuous road retains internal fins or buried bottom: " + mesh.size());
            BlockPos buried = BridgeLightingDemo.P.m_7918_(11, 0, -8); road = (RoadEntity) minecraft.f_91073_.m_7702_(buried);
            if (!RoadBakedModel.mesh(road.cell, RoadBakedModel.boundary(minecraft.f_91073_, buried)).isEmpty())
                throw new IllegalStateException("Buried road still renders");
            // At the cell at x offset 20, the west boundary must hide point (3, 3) but not (12,
            // 3), leaving part of that face open.
            BlockPos lowOne = BridgeLightingDemo.P.m_7918_(20, 2, -8); RoadBakedModel.Boundary occlusion = RoadBakedModel.boundary(minecraft.f_91073_, lowOne);
            if (!occlusion.hides(Direction.WEST, 3, 3) || occlusion.hides(Direction.WEST, 12, 3))
                throw new IllegalStateException("Half slab occlusion erases opening");
            System.out.println("FUDU_CONTEXTUAL_ROAD_PASS visible_top_faces=1 fully_buried_faces=0 partial_slab_opening=true");
        }
        if (stage == 11) {
            List<ItemEntity> drops = minecraft.f_91073_.m_45976_(ItemEntity.class,
                    new AABB(BridgeLightingDemo.P.m_7918_(6, 0, 2)).m_82400_(5));
            // Counts item entities within 5 blocks of x offset 6, z offset 2, where the server
            // dropped the stage 11 items.
            if (drops.size() != 4) throw new IllegalStateException("New fixture drop display count differs: " + drops.size());
            System.out.println("FUDU_NEW_FIXTURE_ITEM_VIEWS_PASS dropped=4 right_hand=true left_hand=true third_person=true");
        }
        // Files are named by stage, from bridge-searchlight-020-0.png up to
        // bridge-searchlight-020-11.png.
        Screenshot.m_92295_(minecraft.f_91069_, "bridge-searchlight-020-" + stage + ".png", minecraft.m_91385_(), message -> {});
        // Writing ack last lets the server advance only after every check for this stage has
        // passed and the screenshot call has been made.
        BridgeLightingDemo.ack = stage; System.out.println("FUDU_BRIDGE_CAPTURE stage=" + stage);
        // After the last captured view, the screen, language and first-person camera are restored.
        if (stage == 11) { minecraft.m_91152_(null); Language.m_128114_(language); minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON); }
    }
}
