/*
 * Drives a client-side capture of two pages of wood-set previews, kept in step with WoodSetDemo
 * through its stage and ack fields, and only while the fudu.woodSetPreview system property is
 * true. When the demo is running, tick keeps a Preview screen installed and restores the window if
 * it is iconified. On the end phase of each render tick, rendered waits until a newly seen stage
 * has had at least 100 counted frames and 3 seconds have passed. It then saves one screenshot for
 * that page and records the stage in WoodSetDemo.ack. Preview draws one page: four wood families
 * in a 2x2 grid, each with four large states and a row of five small parts.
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
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class WoodSetScene {

    /**
     * Stage last seen by rendered; starting at -1 makes stage 0 count as new, which resets frames
     * and sets the ready deadline.
     */
    private static int observed = -1;
    private static int frames;
    private static long ready;

    public static void tick(Minecraft minecraft) {
        if (!Boolean.getBoolean("fudu.woodSetPreview")
                || minecraft.f_91073_ == null
                || minecraft.f_91074_ == null
                || WoodSetDemo.stage < 0
                || WoodSetDemo.finished) {
            return;
        }

        // Another screen may replace the preview at any time, so a new Preview is passed to
        // m_91152_ on every tick where f_91080_ does not hold one.
        if (!(minecraft.f_91080_ instanceof Preview)) {
            minecraft.m_91152_(new Preview());
        }

        // Restore a minimized window so the preview keeps rendering frames.
        final long handle = minecraft.m_91268_().m_85439_();
        if (GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_ICONIFIED) == GLFW.GLFW_TRUE) {
            GLFW.glfwRestoreWindow(handle);
        }
    }

    @SubscribeEvent
    public static void rendered(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.woodSetPreview") || event.phase != TickEvent.Phase.END) return;

        final int stage = WoodSetDemo.stage;
        // Only stages 0 and 1 are captured, and only until ack catches up; stage 1 with ack 0
        // proceeds, while stage 1 with ack 1 returns.
        if (stage < 0 || stage > 1 || WoodSetDemo.ack >= stage) return;

        final Minecraft minecraft = Minecraft.m_91087_();
        // A new stage restarts the count and sets a wall-clock deadline 3 seconds ahead.
        if (observed != stage) {
            observed = stage;
            frames = 0;
            ready = System.currentTimeMillis() + 3_000L;
        }

        // Frames are not counted while the preview is missing or m_91265_ returns non-null.
        if (!(minecraft.f_91080_ instanceof Preview) || minecraft.m_91265_() != null) return;
        // Both limits must pass; at 60 frames per second, 100 frames take about 1.7 seconds, so
        // the 3-second deadline is usually the later one.
        if (++frames < 100 || System.currentTimeMillis() < ready) return;

        Screenshot.m_92295_(
                minecraft.f_91069_,
                "wood-sets-017-page-" + (stage + 1) + ".png",
                minecraft.m_91385_(),
                message -> {});
        System.out.println("FUDU_WOOD_CAPTURE page=" + (stage + 1));
        // Once ack equals the stage, the check above skips every later frame for this page.
        WoodSetDemo.ack = stage;
    }

    private static class Preview extends Screen {
        Preview() { super(Component.m_237113_("Fudu Flora wood sets")); }

        @Override public boolean m_7043_() { return false; }

        /**
         * Draws one block state centred near (x, y) at depth 150. The negative y scale flips the
         * model so it stands upright in GUI coordinates, where y grows downward. The caller's
         * angle is applied first, then a fixed -28 degrees.
         */
        private void renderBlock(GuiGraphics graphics, BlockState state,
                                 float x, float y, float size, float rotation) {
            PoseStack pose = graphics.m_280168_();
            pose.m_85836_();
            pose.m_252880_(x, y, 150.0F);
            pose.m_85841_(size, -size, size);
            pose.m_252781_(Axis.f_252529_.m_252977_(rotation));
            pose.m_252781_(Axis.f_252436_.m_252977_(-28.0F));

            Minecraft minecraft = Minecraft.m_91087_();
            MultiBufferSource.BufferSource source = minecraft.m_91269_().m_110104_();
            BlockRenderDispatcher dispatcher = minecraft.m_91289_();
            dispatcher.m_110912_(state, pose, source, 0xf000f0, OverlayTexture.f_118083_);
            // A door state draws only one half. This adds the upper half one model unit above the
            // first.
            if (state.m_60734_() instanceof DoorBlock) {
                pose.m_252880_(0.0F, 1.0F, 0.0F);
                dispatcher.m_110912_(state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), pose, source, 0xf000f0, OverlayTexture.f_118083_);
            }
            // Flushes the buffered geometry so it is drawn before the pose is popped and before
            // the next block is drawn.
            source.m_109911_();

            pose.m_85849_();
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Lighting.m_84931_();
            graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xffe8e6d8);
            graphics.m_280056_(f_96547_, "Fudu Flora 0.1.7 / Complete wood families / page " + (WoodSetDemo.stage + 1),
                    10, 8, 0x344331, false);
            graphics.m_280056_(f_96547_, "Survival placements / doors + trapdoors closed and open / building parts below",
                    10, 21, 0x59614d, false);

            // The area below the two header lines is split into two columns and two rows; with a
            // width of 424, each cell is 200 wide.
            float gridWidth = (f_96543_ - 24) / 2.0F;
            float gridHeight = (f_96544_ - 44) / 2.0F;
            for (int slot = 0; slot < 4; slot++) {
                // Stage 0 shows families 0 to 3 and stage 1 shows 4 to 7; any other index leaves
                // its slot empty.
                int index = WoodSetDemo.stage * 4 + slot;
                if (index < 0 || index >= 8) continue;
                float x = 8 + (slot % 2) * gridWidth;
                float y = 38 + (slot / 2) * gridHeight;
                graphics.m_280509_((int) x + 2, (int) y, (int) (x + gridWidth) - 2,
                        (int) (y + gridHeight) - 4, 0xfffaf8ef);
                graphics.m_280056_(f_96547_, GardenWoodSets.ADDED.get(index).replace('_', ' '),
                        (int) x + 8, (int) y + 6, 0x344331, false);
                // The smaller of the two limits keeps blocks inside the cell in both directions.
                float scale = Math.min(gridHeight * 0.31F, gridWidth * 0.14F);
                // States 5 to 8 are the large pieces; 7 and 8 sit higher at 85% scale with their
                // own angles.
                renderBlock(graphics, WoodSetDemo.state(index, 5), x + gridWidth * 0.10F, y + gridHeight * 0.76F, scale, 12.0F);
                renderBlock(graphics, WoodSetDemo.state(index, 6), x + gridWidth * 0.31F, y + gridHeight * 0.76F, scale, 12.0F);
                renderBlock(graphics, WoodSetDemo.state(index, 7), x + gridWidth * 0.57F, y + gridHeight * 0.48F, scale * 0.85F, 55.0F);
                renderBlock(graphics, WoodSetDemo.state(index, 8), x + gridWidth * 0.78F, y + gridHeight * 0.50F, scale * 0.85F, 18.0F);
                // Parts 0 to 4 sit in a row along the bottom of the cell, at offsets from 0.08 to
                // 0.80 of the cell width.
                for (int part = 0; part < 5; part++) {
                    renderBlock(graphics, WoodSetDemo.state(index, part),
                            x + gridWidth * (0.08F + part * 0.18F), y + gridHeight * 0.95F, scale * 0.43F, 25.0F);
                }
            }
        }
    }
}
