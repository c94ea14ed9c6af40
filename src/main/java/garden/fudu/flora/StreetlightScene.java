/*
 * Runs a scripted client-side capture of streetlight preview pages, driven by
 * StreetlightDemo.stage. tick, given the Minecraft instance, prepares each stage: it opens or
 * closes the Board screen, types into and drags the StreetlightScreen controls, and lowers the
 * distance option for the distant-rendering checks. rendered runs at the end of a render tick,
 * waits until the stage has settled and its checks pass, then writes a page screenshot and sets
 * StreetlightDemo.ack. Both methods share the static flags below, which only ever switch from
 * false to true, so each setup step runs at most once.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drives the streetlight preview stages, checks the native screen and distant rendering, and captures each page. */
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class StreetlightScene {
    /**
     * Stage last seen by rendered, with frames counting render ticks since that stage appeared; -1
     * means no stage yet, so the first stage always resets the counter.
     */
    private static int observed = -1, frames;
    /**
     * Wall-clock millisecond time before which the current stage may not be captured, set 4000 ms
     * after the stage is first seen.
     */
    private static long ready;
    private static boolean entered;
    private static boolean sliderTested;
    /**
     * Distance option value saved when stage 5 lowers it to 2, and put back after the stage 6
     * capture.
     */
    private static int oldDistance;
    /**
     * StreetlightDh.renderedGroups at the start of stage 5; the stage 5 capture needs at least 10
     * more than this.
     */
    private static long dhBaseline;
    private static boolean dhDistanceSet;
    private static boolean reloadDistanceSet;
    private static boolean reloadDistanceRestored;
    /**
     * Distance option value saved by reload mode before it sets 2.
     */
    private static int reloadOldDistance;
    /**
     * Entry and group counts recorded at the stage 5 capture, which stage 6 compares against.
     */
    private static int dhEntries;
    private static int dhGroups;

    public static void tick(Minecraft mc) {
        // Reload mode runs independently of the preview: it lowers the distance option to 2 once,
        // and restores the saved value the first time StreetlightReloadCheck.distantReady is true;
        // each step has its own flag, so neither repeats.
        if (Boolean.getBoolean("fudu.streetlightReload")
                && mc.f_91073_ != null && mc.f_91074_ != null) {
            if (!reloadDistanceSet) {
                reloadOldDistance = mc.f_91066_.m_231984_().m_231551_();
                mc.f_91066_.m_231984_().m_231514_(2);
                reloadDistanceSet = true;
            }
            if (StreetlightReloadCheck.distantReady && !reloadDistanceRestored) {
                mc.f_91066_.m_231984_().m_231514_(reloadOldDistance);
                reloadDistanceRestored = true;
            }
        }
        // Everything below needs preview mode, a loaded level and player, and a stage of 0 or more
        // that StreetlightDemo has not finished.
        if (!Boolean.getBoolean("fudu.streetlightPreview")
                || mc.f_91073_ == null || mc.f_91074_ == null
                || StreetlightDemo.stage < 0 || StreetlightDemo.finished) return;
        int stage = StreetlightDemo.stage;
        // Stage 0 keeps a Board open, replacing any other screen; stages 1, 2 and 5 remove the
        // Board and set the f_92062_ option flag on every call.
        if (stage == 0 && !(mc.f_91080_ instanceof Board)) mc.m_91152_(new Board());
        if ((stage == 1 || stage == 2 || stage == 5) && mc.f_91080_ instanceof Board)
            mc.m_91152_(null);
        if (stage == 1 || stage == 2 || stage == 5)
            mc.f_91066_.f_92062_ = true;
        if (stage == 3 && mc.f_91080_ instanceof StreetlightScreen screen
                && !entered) {
            // Typing 123.5 must give step 247, two steps per degree; setting entered then lets
            // rendered capture this page.
            screen.setAngle("123.5");
            if (screen.selectedStep() != 247) {
                throw new IllegalStateException(
                        "Native angle text box lost half-degree precision");
            }
            entered = true;
        }
        if (stage == 4 && mc.f_91080_ instanceof StreetlightScreen screen
                && !sliderTested) {
            // Stage 4 runs on the reopened screen, so both the menu's initial value and the
            // screen's selection must still be the 247 saved by the stage 3 submit.
            if (((StreetlightMenu) screen.m_6262_()).initial != 247
                    || screen.selectedStep() != 247) {
                throw new IllegalStateException(
                        "Reopened native GUI lost saved rotation");
            }
            // Same centring as the screen's 344 by 228 panel, so x and y are its top-left corner;
            // on an 854 by 480 window x = 255 and y = 126.
            int x = (mc.m_91268_().m_85445_() - 344) / 2;
            int y = (mc.m_91268_().m_85446_() - 228) / 2;
            // Press at x+90, y+100, inside the slider that spans x+16 to x+185 and y+90 to y+110,
            // drag to x+180 and release; that close to the right edge the step must reach at least
            // 700 of 719.
            screen.m_6375_(x + 90, y + 100, 0);
            screen.m_7979_(x + 180, y + 100, 0, 90, 0);
            screen.m_6348_(x + 180, y + 100, 0);
            if (screen.selectedStep() < 700) {
                throw new IllegalStateException(
                        "Native slider did not drag to the end");
            }
            // Invalid text must be rejected; 123.5 is typed again afterwards so the screen ends on
            // the saved value before rendered closes it.
            screen.setAngle("bad");
            if (StreetlightGeometry.parseAngle("bad") != null) {
                throw new IllegalStateException("Invalid text accepted");
            }
            screen.setAngle("123.5");
            sliderTested = true;
            System.out.println("FUDU_STREETLIGHT_NATIVE_UI_PASS text_input=true "
                    + "slider_drag=true saved_reopen=true invalid_input=true");
        }
        // Stage 5 setup, done once: save the distance option, lower it to 2, and record the
        // rendered-group count that the capture must exceed by 10.
        if (stage == 5 && !dhDistanceSet) {
            oldDistance = mc.f_91066_.m_231984_().m_231551_();
            mc.f_91066_.m_231984_().m_231514_(2);
            dhBaseline = StreetlightDh.renderedGroups;
            dhDistanceSet = true;
        }
    }

    @SubscribeEvent
    public static void rendered(TickEvent.RenderTickEvent event) {
        // Captures happen only at the end phase of a render tick and only for a stage newer than
        // StreetlightDemo.ack, so each stage gets one screenshot.
        if (!Boolean.getBoolean("fudu.streetlightPreview")
                || event.phase != TickEvent.Phase.END || StreetlightDemo.finished) return;
        Minecraft mc = Minecraft.m_91087_();
        int stage = StreetlightDemo.stage;
        if (stage < 0 || StreetlightDemo.ack >= stage) return;
        // A new stage restarts the settle wait: at least 100 frames and 4 seconds must pass, and
        // nothing happens while mc.m_91265_() is non-null.
        if (observed != stage) {
            observed = stage; frames = 0;
            ready = System.currentTimeMillis() + 4000;
        }
        if (mc.m_91265_() != null || ++frames < 100
                || System.currentTimeMillis() < ready) return;
        // Stages 3 and 4 wait for tick to finish their screen checks first.
        if (stage == 3 && !entered) return;
        if (stage == 4 && !sliderTested) return;
        // Level time is folded into 0 to 23999; for example, 50000 gives 2000, which is outside
        // stage 1's 3000 to 9000 window, so stage 1 keeps waiting. Stage 2 needs 16000 to 21000.
        long time = mc.f_91073_ == null
                ? 0 : Math.floorMod(mc.f_91073_.m_46468_(), 24000L);
        if (stage == 1 && (time < 3000 || time > 9000)) return;
        if (stage == 2 && (time < 16000 || time > 21000)) return;
        if (stage == 5) {
            // Stage 5 waits until none of the eight demo positions has a block entity in the
            // client level, the distant renderer is ready with at least 16 groups, there are
            // exactly two groups per entry, and there are 10 more render callbacks than the
            // baseline. A status line prints every 300 frames in the meantime.
            boolean nearby = false;
            for (int i = 0; i < 8; i++)
                if (mc.f_91073_.m_7702_(StreetlightDemo.pos(i)) != null) nearby = true;
            if (frames % 300 == 0)
                System.out.println("FUDU_STREETLIGHT_DH_WAIT nearby=" + nearby
                        + " groups=" + StreetlightDh.groupCount()
                        + " rendered=" + StreetlightDh.renderedGroups
                        + " baseline=" + dhBaseline
                        + " distance=" + mc.f_91066_.m_231984_().m_231551_());
            if (nearby || !StreetlightDh.ready()
                    || StreetlightDh.groupCount() < 16
                    || StreetlightDh.groupCount()
                            != StreetlightDh.entryCount() * 2
                    || StreetlightDh.renderedGroups < dhBaseline + 10) return;
            // These counts are what stage 6 measures removal against.
            dhEntries = StreetlightDh.entryCount();
            dhGroups = StreetlightDh.groupCount();
        }
        if (stage == 6) {
            // Stage 6 waits for exactly one entry and two groups to be gone, for example from 8
            // entries and 16 groups down to 7 and 14. It then reports and restores the distance
            // option saved in stage 5.
            if (StreetlightDh.entryCount() != dhEntries - 1
                    || StreetlightDh.groupCount() != dhGroups - 2) return;
            System.out.println("FUDU_STREETLIGHT_DH_PASS api_ready=true "
                    + "distant_render_callbacks=" + StreetlightDh.renderedGroups
                    + " groups_after_remove=" + StreetlightDh.groupCount()
                    + " entries=" + StreetlightDh.entryCount());
            mc.f_91066_.m_231984_().m_231514_(oldDistance);
        }
        // Page files are numbered from 1, so stage 0 writes page-1.
        Screenshot.m_92295_(mc.f_91069_, "streetlights-017-page-"
                + (stage + 1) + ".png", mc.m_91385_(), message -> {});
        System.out.println("FUDU_STREETLIGHT_CAPTURE page=" + (stage + 1));
        // Setting ack before the screen actions stops this stage from capturing again; stage 3
        // then submits the typed angle, and stage 4 closes the screen with the same call its
        // cancel button uses.
        StreetlightDemo.ack = stage;
        if (stage == 3) ((StreetlightScreen) mc.f_91080_).submit();
        if (stage == 4) ((StreetlightScreen) mc.f_91080_).m_7379_();
    }

    /**
     * Full-screen board that shows all eight streetlight models in a 4 by 2 grid at one shared
     * scale.
     */
    private static final class Board extends Screen {
        Board() { super(Component.m_237113_("Streetlights")); }

        @Override
        public boolean m_7043_() { return false; }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY,
                float partial) {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFFE8E6D8);
            graphics.m_280056_(this.f_96547_,
                    "Fudu Flora 0.1.7 / Native voxel streetlights",
                    12, 8, 0x344331, false);
            graphics.m_280056_(this.f_96547_,
                    "Shared scale / 8, 6, 6, 6, 6, 4, 4.5, 4 metres",
                    12, 22, 0x59614D, false);
            // Cells split the area below the 40-pixel header into 4 columns and 2 rows. The scale
            // fits 8 model units into each cell's height minus 35 pixels; for example, a height of
            // 448 gives ch = 200 and scale = 20.8.
            float cw = (this.f_96543_ - 20) / 4f;
            float ch = (this.f_96544_ - 48) / 2f;
            float scale = (ch - 35f) / 8f;
            for (int i = 0; i < 8; i++) {
                int x = 10 + (int) ((i % 4) * cw);
                int y = 40 + (int) ((i / 4) * ch);
                graphics.m_280509_(x + 2, y, x + (int) cw - 2, y + (int) ch - 3,
                        0xFFFAF8EF);
                graphics.m_280614_(this.f_96547_,
                        Component.m_237115_("block.fudu_flora."
                                + Streetlights.IDS[i]), x + 6, y + 5,
                        0x344331, false);
                PoseStack pose = graphics.m_280168_();
                pose.m_85836_();
                // The model's base sits 10 pixels above the cell bottom at depth 160. Y is scaled
                // negatively because screen y grows downward, and the -0.5 shift centres the
                // one-block footprint on that point.
                pose.m_252880_(x + cw / 2f, y + ch - 10f, 160f);
                pose.m_85841_(scale, -scale, scale);
                pose.m_252781_(Axis.f_252529_.m_252977_(8f));
                pose.m_85837_(-0.5, 0.0, -0.5);
                MultiBufferSource.BufferSource buffer =
                        this.f_96541_.m_91269_().m_110104_();
                // Each model is drawn at step 50 with its demo position, and the buffer is flushed
                // for each cell before the pose is popped.
                StreetlightClient.draw(i, 50, pose, buffer, null,
                        StreetlightDemo.pos(i));
                buffer.m_109911_();
                pose.m_85849_();
            }
        }
    }
}
