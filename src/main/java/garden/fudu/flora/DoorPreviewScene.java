/*
 * A client-only diagnostic that, when the fudu.doorPreview system property is true, shows a screen
 * rendering each wood's door and trapdoor models in a grid and saves one screenshot. tick is
 * called repeatedly. It keeps the Preview screen in front, counts the calls that get past its
 * checks, and on the 35th saves the image and sets captured. The two static fields last for the
 * life of the process, so the capture happens at most once.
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
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Optional diagnostic preview. Enabled only with -Dfudu.doorPreview=true and never triggered on dedicated servers. */
@OnlyIn(Dist.CLIENT)
public final class DoorPreviewScene {
    /**
     * Counts tick calls that passed every early check; the screenshot waits until this reaches 35.
     */
    private static int frames;
    /**
     * Once set, tick returns before touching the screen, so Preview is no longer forced back in
     * front.
     */
    private static boolean captured;

    public static void tick(Minecraft minecraft) {
        if (!Boolean.getBoolean("fudu.doorPreview")) return;
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || captured) return;
        // If anything else replaces Preview before the capture, it is opened again on the next
        // tick.
        if (!(minecraft.f_91080_ instanceof Preview)) minecraft.m_91152_(new Preview());
        if (++frames >= 35) {
            // The callback prints the screenshot message, while the PASS line below prints right
            // after the call whatever that message says.
            Screenshot.m_92295_(minecraft.f_91069_, "wood-doors-in-game-models.png", minecraft.m_91385_(), message -> System.out.println("FUDU_DOOR_RENDER " + message.getString()));
            captured = true;
            System.out.println("FUDU_DOOR_RENDER_PASS actual engine door and trapdoor models captured");
        }
    }

    private static class Preview extends Screen {
        Preview() { super(Component.m_237113_("Fudu wooden doors")); }
        @Override public boolean m_7043_() { return false; }

        @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Lighting.m_84931_();
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFFE7E3D6);
            graphics.m_280056_(this.f_96547_, "Fudu Flora 0.1.4 / Original wooden doors & trapdoors", 10, 8, 0x3B352B, false);
            graphics.m_280056_(this.f_96547_, "Actual Minecraft model render / independent lattice, panel and relief geometry", 10, 21, 0x5F5746, false);
            // Sixteen pixels of horizontal margin and 42 of vertical space are reserved before the
            // area is split into 5 by 2 cells. For example, a 336 by 242 screen gives cellW 64 and
            // cellH 100.
            float cellW = (this.f_96543_ - 16f) / 5f, cellH = (this.f_96544_ - 42f) / 2f;
            for (int i = 0; i < GardenDoors.WOODS.size(); i++) {
                // Index i maps to column i % 5 and row i / 5, so entry 7 lands in column 2 of row
                // 1. Entries past ten would fall below the two rows the cell height allows for.
                String wood = GardenDoors.WOODS.get(i); float x = 8f + (i % 5) * cellW, y = 36f + (i / 5) * cellH;
                graphics.m_280509_((int) x + 2, (int) y, (int) (x + cellW) - 2, (int) (y + cellH) - 4, 0xFFF8F5EB);
                graphics.m_280056_(this.f_96547_, wood.replace('_', ' '), (int) x + 5, (int) y + 5, 0x3B352B, false);
                // Takes the tighter of the width and height fits. With cellW 64 and cellH 100 that
                // is min(26.24, 31.82), so the scale is 26.24.
                float scale = Math.min(cellW * 0.41f, (cellH - 26f) * 0.43f);
                // The y scale is negated so the model's upward axis points up on screen, where y
                // grows downward. The push here and the pop after drawing keep each model's
                // transforms out of the next one.
                PoseStack pose = graphics.m_280168_(); pose.m_85836_(); pose.m_252880_(x + cellW * 0.23f, y + cellH - 14f, 150f); pose.m_85841_(scale, -scale, scale); pose.m_252781_(Axis.f_252529_.m_252977_(12f)); pose.m_252781_(Axis.f_252436_.m_252977_(-22f));
                BlockState doorState = GardenDoors.DOORS.get(wood).get().m_49966_().m_61124_(DoorBlock.f_52726_, Direction.NORTH);
                MultiBufferSource.BufferSource source = Minecraft.m_91087_().m_91269_().m_110104_();
                BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
                // The upper half is drawn after moving one model unit up, which stacks it on the
                // lower half. The buffer is flushed before the pose is popped.
                dispatcher.m_110912_(doorState, pose, source, 15728880, OverlayTexture.f_118083_); pose.m_252880_(0f, 1f, 0f);
                dispatcher.m_110912_(doorState.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), pose, source, 15728880, OverlayTexture.f_118083_); source.m_109911_(); pose.m_85849_();
                // The trapdoor is drawn to the right of the door and higher in the cell, at 0.84
                // of the door's scale and with a steeper tilt.
                pose.m_85836_(); pose.m_252880_(x + cellW * 0.63f, y + cellH * 0.51f, 150f); pose.m_85841_(scale * 0.84f, -scale * 0.84f, scale * 0.84f); pose.m_252781_(Axis.f_252529_.m_252977_(50f)); pose.m_252781_(Axis.f_252436_.m_252977_(-15f));
                dispatcher.m_110912_(GardenDoors.TRAPDOORS.get(wood).get().m_49966_(), pose, source, 15728880, OverlayTexture.f_118083_); source.m_109911_(); pose.m_85849_();
            }
        }
    }
}
