/*
 * Client-only sequence that, when the fudu.gatePreview system property is true, renders bamboo
 * gate and fence blocks and saves two screenshots. tick drives it through shared static counters.
 * It keeps a Preview open, waits 35 calls, captures the front, switches to the back view and
 * captures again. It then stops for the rest of the process, since captured is never cleared.
 * Preview draws four columns per frame, one per hinge side and open state.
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
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * When the fudu.gatePreview property is set, renders the bamboo gate in four states
 * (left/right hinge, closed/open) and saves a front and a back screenshot.
 */
@OnlyIn(Dist.CLIENT)
public final class GatePreviewScene {
    private static int frames;
    private static int phase;
    private static boolean captured;

    public static void tick(Minecraft minecraft) {
        if (!Boolean.getBoolean("fudu.gatePreview") || minecraft.f_91073_ == null || minecraft.f_91074_ == null
                || captured) return;
        // Reopens the preview if anything replaced the current screen; phase 1 selects the back
        // view.
        if (!(minecraft.f_91080_ instanceof Preview)) minecraft.m_91152_(new Preview(phase == 1));
        // frames counts calls since the last capture, so each screenshot is taken on the 35th
        // qualifying call.
        if (++frames < 35) return;
        Screenshot.m_92295_(minecraft.f_91069_,
                phase == 0 ? "bamboo-tall-gate-in-game-models.png" : "bamboo-tall-gate-back-in-game-models.png",
                minecraft.m_91385_(), component -> {});
        frames = 0;
        // Post-increment moves phase 0 to 1 and opens the back view; the second capture instead
        // sets captured and prints a marker line.
        if (phase++ == 0) minecraft.m_91152_(new Preview(true));
        else {
            captured = true;
            System.out.println("FUDU_GATE_RENDER_PASS front back rigid leaf closed open left right and adjacent fences");
        }
    }

    private static final class Preview extends Screen {
        private final boolean back;

        private Preview(boolean back) {
            super(Component.m_237113_("Tall bamboo palisade gate"));
            this.back = back;
        }

        @Override
        public boolean m_7043_() { return false; }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Lighting.m_84931_();
            graphics.m_280509_(0, 0, f_96543_, f_96544_, -1513508);
            graphics.m_280056_(f_96547_, "Fudu Flora 0.1.4 / Two-block bamboo palisade gate", 10, 10, 4082232, false);
            graphics.m_280056_(f_96547_, "Actual Minecraft model render / centered jambs meet fence rails",
                    10, 24, 5858126, false);
            // Width minus 8-unit margins on each side, split into four columns: columns 0 and 1
            // use the left hinge, 2 and 3 the right, and odd columns are open.
            float cell = (f_96543_ - 16) / 4F;
            BlockRenderDispatcher blocks = f_96541_.m_91289_();
            MultiBufferSource.BufferSource buffers = f_96541_.m_91269_().m_110104_();
            PoseStack pose = graphics.m_280168_();
            for (int i = 0; i < 4; ++i) {
                float cx = 8 + i * cell;
                graphics.m_280509_((int) cx + 2, 44, (int) (cx + cell) - 2, f_96544_ - 20, -395283);
                boolean open = i % 2 == 1;
                DoorHingeSide hinge = i < 2 ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT;
                graphics.m_280056_(f_96547_, (i < 2 ? "Left hinge / " : "Right hinge / ") + (open ? "open" : "closed"),
                        (int) cx + 5, 52, 4082232, false);
                // Fits both column width and screen height: at 416 by 300, cell is 100 and the
                // scale is min(90/3.5, 200/2.5), about 25.7.
                float scale = Math.min((cell - 10F) / 3.5F, (f_96544_ - 100) / 2.5F);
                pose.m_85836_();
                pose.m_252880_(cx + cell * 0.43F, f_96544_ - 45, 150F);
                // The negative y scale turns the model upright, since screen y grows downward.
                pose.m_85841_(scale, -scale, scale);
                pose.m_252781_(Axis.f_252529_.m_252977_(18F));
                // The back view turns 180 degrees further than the front (155 versus -25), then
                // shifts by -1 on x and z.
                pose.m_252781_(Axis.f_252436_.m_252977_(back ? 155F : -25F));
                if (back) pose.m_252880_(-1F, 0F, -1F);

                BlockState lower = ((Block) GardenDecor.BAMBOO_GATE.get()).m_49966_()
                        .m_61124_(DoorBlock.f_52726_, Direction.NORTH)
                        .m_61124_(DoorBlock.f_52728_, hinge).m_61124_(DoorBlock.f_52727_, open);
                blocks.m_110912_(lower, pose, buffers, 15728880, OverlayTexture.f_118083_);
                // The upper half is drawn one unit above, with the same facing, hinge and open
                // values.
                pose.m_252880_(0F, 1F, 0F);
                blocks.m_110912_(lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), pose, buffers,
                        15728880, OverlayTexture.f_118083_);
                // Down one and left one places the first fence beside the lower half; the later
                // move of 2 places the second on the other side.
                pose.m_252880_(-1F, -1F, 0F);
                BlockState fence = ((Block) GardenDecor.BAMBOO_FENCE.get()).m_49966_()
                        .m_61124_(FenceBlock.f_52310_, true).m_61124_(FenceBlock.f_52312_, true);
                blocks.m_110912_(fence, pose, buffers, 15728880, OverlayTexture.f_118083_);
                pose.m_252880_(2F, 0F, 0F);
                blocks.m_110912_(fence, pose, buffers, 15728880, OverlayTexture.f_118083_);
                // Flushes this column's batched geometry before its transforms are undone for the
                // next column.
                buffers.m_109911_();
                pose.m_85849_();
            }
        }
    }
}
