/*
 * Drives a client-side capture of a stepping-stone preview gallery while the fudu.steppingPreview
 * system property is true. tick, called with the client, opens the Preview screen while
 * SteppingStoneDemo.stage is 0 and closes it for later stages. rendered runs at the end of each
 * render tick and screenshots stages 0 to 3 once each after they settle, then writes the stage to
 * SteppingStoneDemo.ack. Preview draws a 3-by-4 grid of block models taken from
 * SteppingStoneDemo.display, with one row per moss stage and one column per stone size.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class SteppingStoneScene {
    /**
     * observed is the stage the settle counters belong to. It starts at -1 so the first captured
     * stage resets them. frames counts render-tick ends since that reset.
     */
    private static int observed = -1, frames;
    /**
     * Earliest wall-clock time, in milliseconds, at which the observed stage may be captured.
     */
    private static long ready;

    public static void tick(Minecraft mc) {
        // Does nothing unless the property is set, a level and a player exist, and the demo has a
        // non-negative stage and is not finished.
        if (!Boolean.getBoolean("fudu.steppingPreview") || mc.f_91073_ == null || mc.f_91074_ == null
                || SteppingStoneDemo.stage < 0 || SteppingStoneDemo.finished) return;
        if (SteppingStoneDemo.stage == 0) {
            if (!(mc.f_91080_ instanceof Preview)) mc.m_91152_(new Preview());
        } else if (mc.f_91080_ instanceof Preview) {
            mc.m_91152_(null);
        }
        if (SteppingStoneDemo.stage != 0) mc.f_91066_.f_92062_ = true;
        long window = mc.m_91268_().m_85439_();
        // A minimized window is restored on every tick so the window stays shown while the preview
        // runs and is captured.
        if (GLFW.glfwGetWindowAttrib(window, GLFW.GLFW_ICONIFIED) == GLFW.GLFW_TRUE)
            GLFW.glfwRestoreWindow(window);
    }

    @SubscribeEvent
    public static void rendered(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.steppingPreview") || event.phase != TickEvent.Phase.END) return;
        int stage = SteppingStoneDemo.stage;
        // Only stages 0 to 3 are captured, and a stage is skipped once ack has reached it, so each
        // stage gives at most one screenshot.
        if (stage < 0 || stage > 3 || SteppingStoneDemo.ack >= stage) return;
        Minecraft mc = Minecraft.m_91087_();
        // A new stage restarts the settle wait, so both the 140 frames and the 4000 ms count from
        // the first frame that sees it.
        if (observed != stage) {
            observed = stage;
            frames = 0;
            ready = System.currentTimeMillis() + 4000;
        }
        // Wait until no overlay is shown and the stage has settled for enough frames and time.
        if (mc.m_91265_() != null || ++frames < 140 || System.currentTimeMillis() < ready) return;
        // The file name uses the one-based page, so stage 2 writes stepping-stones-017-page-3.png.
        // The result callback discards its message.
        Screenshot.m_92295_(mc.f_91069_,
                "stepping-stones-017-page-" + (stage + 1) + ".png", mc.m_91385_(), image -> {});
        System.out.println("FUDU_STEPPING_CAPTURE page=" + (stage + 1));
        // Marking ack stops any further capture of this stage.
        SteppingStoneDemo.ack = stage;
    }

    /**
     * Screen shown only while stage 0 is active; tick opens and closes it.
     */
    private static class Preview extends Screen {
        Preview() { super(Component.m_237113_("Stepping stones")); }
        @Override public boolean m_7043_() { return false; }

        /**
         * Draws one block model centred in a w by h cell at left, top. The model occupies a box of
         * width by 1 by length blocks, which is 2 by 1 by length for a WideSteppingStoneBlock and
         * 1 by 1 by 1 otherwise.
         */
        private void tile(GuiGraphics graphics, BlockState state, float left, float top, float w, float h) {
            boolean wide = state.m_60734_() instanceof WideSteppingStoneBlock;
            int width = wide ? 2 : 1, length = wide ? ((WideSteppingStoneBlock) state.m_60734_()).length : 1;
            graphics.m_280509_((int) left + 2, (int) top + 1, (int) (left + w) - 2, (int) (top + h) - 2, 0xFFFAF8EF);
            // Same two rotations that are applied to the pose below, used here only to measure the
            // projected box.
            Matrix4f rotation = new Matrix4f()
                    .rotateX((float) Math.toRadians(35)).rotateY((float) Math.toRadians(-28));
            float minX = 100, minY = 100, maxX = -100, maxY = -100;
            // Projects the eight box corners and keeps their screen-space bounds.
            for (float x : new float[]{0, width}) for (float y : new float[]{0, 1})
                for (float z : new float[]{0, length}) {
                    Vector3f v = rotation.transformPosition(new Vector3f(x, y, z));
                    minX = Math.min(minX, v.x); minY = Math.min(minY, v.y);
                    maxX = Math.max(maxX, v.x); maxY = Math.max(maxY, v.y);
                }
            // Fits the box inside the cell minus margins, then shrinks it to 85%. For example, a
            // 120 by 50 cell gives min(100/dx, 36/dy) times 0.85.
            float scale = Math.min((w - 20) / (maxX - minX),
                    (h - 14) / (maxY - minY)) * 0.85F;
            float originX = left + w / 2.0F - scale * (minX + maxX) / 2.0F;
            // Y is added rather than subtracted because the pose flips the Y axis with -scale, so
            // the projected centre lands on the cell centre.
            float originY = top + h / 2.0F + scale * (minY + maxY) / 2.0F;
            // Clips drawing to the cell's inner rectangle until the scissor is released at the
            // end.
            graphics.m_280588_((int) left + 3, (int) top + 2, (int) (left + w) - 3, (int) (top + h) - 3);
            PoseStack pose = graphics.m_280168_();
            pose.m_85836_();
            pose.m_252880_(originX, originY, 160);
            pose.m_85841_(scale, -scale, scale);
            pose.m_252781_(Axis.f_252529_.m_252977_(35));
            pose.m_252781_(Axis.f_252436_.m_252977_(-28));
            Minecraft mc = Minecraft.m_91087_();
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            // Wide stones are drawn as width*length parts laid out row by row. For a 2x3 stone,
            // i=5 gives x=1 and z=2, with PART set to 5.
            for (int i = 0; i < (wide ? width * length : 1); i++) {
                pose.m_85836_();
                pose.m_252880_(i % width, 0, i / width);
                BlockState part = wide ? state.m_61124_(WideSteppingStoneBlock.PART, i) : state;
                mc.m_91289_().m_110912_(part, pose, buffers,
                        15728880, OverlayTexture.f_118083_);
                pose.m_85849_();
            }
            // Buffered geometry is flushed before the pose is popped and the scissor released, so
            // it is drawn with this transform and clip.
            buffers.m_109911_();
            pose.m_85849_();
            graphics.m_280618_();
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Lighting.m_84931_();
            graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFFE8E6D8);
            graphics.m_280056_(f_96547_, "Fudu Flora 0.1.7 / Stepping stones", 12, 8, 0x344331, false);
            graphics.m_280056_(f_96547_, "1x1 / 2x2 / 2x3 - supported bases and gradual moss", 12, 22, 0x59614D, false);
            // Column width and row height share the screen after fixed margins. A 454 by 267
            // screen gives cw=120 and ch=50.
            float cw = (f_96543_ - 94) / 3.0F, ch = (f_96544_ - 67) / 4.0F;
            String[] sizes = {"Small / 1x1", "Medium / 2x2", "Large / 2x3"};
            for (int i = 0; i < 3; i++) graphics.m_280056_(f_96547_, sizes[i], 78 + (int) (i * cw), 40, 0x344331, false);
            for (int stage = 0; stage < 4; stage++) {
                graphics.m_280056_(f_96547_, "Moss " + stage, 10, 65 + (int) (stage * ch), 0x59614D, false);
                // display is read row-major as stage*3+size, so moss stage 2 at the medium size
                // uses entry 7. The list must hold at least 12 states.
                for (int size = 0; size < 3; size++) tile(graphics,
                        SteppingStoneDemo.display.get(stage * 3 + size), 76 + size * cw, 55 + stage * ch, cw, ch);
            }
        }
    }
}
