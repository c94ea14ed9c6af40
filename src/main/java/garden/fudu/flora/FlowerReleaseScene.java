/*
 * Client half of the flower preview: on each finished render frame it watches the stage published
 * by the server-side demo and captures one screenshot per stage. When the stage changes it sets
 * the camera mode and opens or closes screens, then waits five seconds before running that stage's
 * check and saving the image. Writing FlowerReleaseDemo.ack after the capture is what lets the
 * server advance, so captures and stages stay one to one. Stages 8 and 9 show the real creative
 * inventory in zh_cn and en_us; the language in use before them is restored after stage 13.
 */
package garden.fudu.flora;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.CreativeTabsScreenPage;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class FlowerReleaseScene {
    /**
     * observed is the stage the client last set up, since is when that happened in milliseconds,
     * and language holds the language to restore at the end.
     */
    private static int observed = -1; private static long since; private static Language language;

    @SubscribeEvent
    public static void render(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.flowerPreview") || event.phase != TickEvent.Phase.END || FlowerReleaseDemo.finished) return;
        Minecraft mc = Minecraft.m_91087_(); int stage = FlowerReleaseDemo.stage;
        // Once ack has caught up with stage the capture is done; nothing more happens until the
        // server advances.
        if (stage < 0 || mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91265_() != null || FlowerReleaseDemo.ack >= stage) return;
        if (observed != stage) {
            observed = stage; since = System.currentTimeMillis();
            // Only the stage-12 view uses the third-person front camera, which shows the item the
            // server placed in the main hand at that stage.
            mc.f_91066_.f_92062_ = stage < 8; mc.f_91066_.m_92157_(stage == 12 ? CameraType.THIRD_PERSON_FRONT : CameraType.FIRST_PERSON);
            // Saved only on the first setup, before stage 8 switches languages, so the pre-preview
            // language is what gets restored.
            if (language == null) language = Language.m_128107_();
            if (stage == 8 || stage == 9) inventory(mc, stage == 8 ? "zh_cn" : "en_us"); else mc.m_91152_(null);
        }
        // Give the scene time to settle before capturing
        if (System.currentTimeMillis() - since < 5_000L) return;
        // Before the first night screenshot, every occupied cell of each lamp's render terrain
        // must report a compiled mesh for that lamp's identity; any miss aborts the run with the
        // compiled/total count.
        if (stage == 1) {
            int compiled=0, total=0;
            for (int i=0;i<5;i++) {
                BlockPos at = FlowerReleaseDemo.P.m_7918_(i*8,0,0); var root=(StreetlightEntity) mc.f_91073_.m_7702_(at);
                for (BlockPos p : StreetlightRenderMesh.terrain(30+i,0).keySet()) { total++; if (StreetlightBakedModel.compiled(at.m_121955_(p), 30+i, 0, root.identity)) compiled++; }
            }
            if (compiled != total) throw new IllegalStateException("Flower native mesh not compiled "+compiled+"/"+total);
            System.out.println("FUDU_FLOWER_NATIVE_MESH_PASS compiled="+compiled+" occupied="+total);
        }
        // Confirms the five drops spawned by the server at stage 13 have reached the client before
        // capturing them.
        if (stage == 13) {
            List<ItemEntity> items = mc.f_91073_.m_45976_(ItemEntity.class, new AABB(FlowerReleaseDemo.P.m_7918_(15,0,10)).m_82400_(5));
            if (items.size() != 5) throw new IllegalStateException("Flower drops missing "+items.size());
        }
        // The file name carries the stage number, e.g. stage 3 gives flower-release-020-3.png.
        Screenshot.m_92295_(mc.f_91069_, "flower-release-020-" + stage + ".png", mc.m_91385_(), message -> {});
        FlowerReleaseDemo.ack = stage;
        System.out.println("FUDU_FLOWER_CAPTURE stage=" + stage);
        // Restores the saved language and first-person view once the last capture is taken.
        if (stage == 13) { Language.m_128114_(language); mc.f_91066_.m_92157_(CameraType.FIRST_PERSON); }
    }

    /**
     * Builds the real creative inventory screen in the given locale, shows it, moves it to the
     * lighting tab and requires each of styles 30 to 34 to appear in its first 45 slots; any
     * failure, including reflection errors, becomes a RuntimeException that stops the render tick.
     */
    private static void inventory(Minecraft mc, String locale) {
        try {
            // en_us is listed before the requested locale, so it serves as the base under the
            // requested locale.
            Language.m_128114_(ClientLanguage.m_264420_(mc.m_91098_(), List.of("en_us", locale), false));
            var screen = new CreativeModeInventoryScreen(mc.f_91074_, mc.f_91074_.f_108617_.m_247016_(), false); mc.m_91152_(screen);
            CreativeModeTab tab = GardenCreativeTabs.TABS.get(GardenCreativeTabs.Category.LIGHTING).get();
            // Switch to the first tab page that shows the lighting tab
            for (Field field : CreativeModeInventoryScreen.class.getDeclaredFields()) {
                // Matches the screen's private list of pages by its generic type name, since the
                // field is found by type rather than by name.
                if (field.getGenericType().getTypeName().contains("CreativeTabsScreenPage") && field.getType() == List.class) {
                    field.setAccessible(true);
                    for (Object value : (List<?>) field.get(screen)) {
                        var page = (CreativeTabsScreenPage) value;
                        if (page.getVisibleTabs().contains(tab)) { screen.setCurrentPage(page); break; }
                    }
                }
            }
            // Select the tab through the screen's private single-tab setter
            for (Method method : CreativeModeInventoryScreen.class.getDeclaredMethods()) {
                if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == CreativeModeTab.class && method.getReturnType() == void.class) {
                    method.setAccessible(true); method.invoke(screen, tab); break;
                }
            }
            screen.m_6262_().m_98642_(1.0F);
            // Each style is checked separately, so a single missing flower item fails the whole
            // inventory stage.
            for (int style=30; style<35; style++) {
                boolean seen=false;
                for (int slot=0; slot<45; slot++) if (screen.m_6262_().m_38853_(slot).m_7993_().m_150930_(Streetlights.block(style).m_5456_())) seen=true;
                if (!seen) throw new IllegalStateException("Flower item missing in real creative inventory");
            }
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
