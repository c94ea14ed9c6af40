/*
 * Client side of the sidewalk paving tool. A server reply carrying the tool's tag and a message
 * opens a button panel, and every level frame draws an outline of the tag's selected rectangle
 * while the tool is held. The panel works on its own copy of the tag. Each button sends an action
 * id to the server and then disables every button until a fresh reply reopens the panel with
 * updated state. Both the panel and the preview read the selection through PavingTool.rect and
 * treat an IllegalArgumentException as "nothing selected".
 */
package garden.fudu.flora;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class PavingClient {
    /**
     * One shared immediate buffer source, built with 4096 capacity, reused by every preview call
     * and flushed at the end of each draw.
     */
    private static final MultiBufferSource.BufferSource BUFFER = MultiBufferSource.m_109898_(new BufferBuilder(4096));

    public static void open(CompoundTag state, Component message) {
        Minecraft mc = Minecraft.m_91087_();
        // A reply that arrives after the player has switched away from the tool is dropped instead
        // of opening the panel.
        if (mc.f_91074_ != null && mc.f_91074_.m_21205_().m_150930_(SidewalkWorks.TOOL.get()))
            mc.m_91152_(new Panel(state, message));
    }

    @SubscribeEvent
    public static void preview(RenderLevelStageEvent e) {
        // Returning early on every other stage keeps the outline to a single draw per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_21205_().m_150930_(SidewalkWorks.TOOL.get())) return;
        CompoundTag t = mc.f_91074_.m_21205_().m_41783_();
        // The tag stores the dimension of the selection as a string; a missing tag or any other
        // dimension draws nothing.
        if (t == null || !mc.f_91073_.m_46472_().m_135782_().toString().equals(t.m_128461_("Dimension"))) return;
        PavingTool.Rect r;
        // An incomplete or invalid selection makes rect throw, which here just means there is
        // nothing to outline.
        try { r = PavingTool.rect(t); } catch (IllegalArgumentException ex) { return; }
        PoseStack p = e.getPoseStack();
        p.m_85836_();
        Vec3 c = e.getCamera().m_90583_();
        // Moving by the negative camera position lets every vertex below be given in plain world
        // block coordinates.
        p.m_85837_(-c.f_82479_, -c.f_82480_, -c.f_82481_);
        PoseStack model = RenderSystem.getModelViewStack();
        // The model-view stack is pushed and cleared to identity so the pose stack alone carries
        // the transform; the finally block undoes both pushes in reverse order even if drawing
        // throws.
        model.m_85836_();
        model.m_166856_();
        RenderSystem.applyModelViewMatrix();
        try {
            // The lines float 1.02 above the selection's y, just over the top face of that block
            // layer; y = 64 puts them at 65.02.
            double y = r.y() + 1.02D;
            VertexConsumer out = BUFFER.m_6299_(RenderType.m_110504_());
            // The outer frame is 0.06 tall and runs to x1 + 1 and z1 + 1 so the last block is
            // covered; x0 = 10, x1 = 12 spans 10 to 13, three blocks.
            LevelRenderer.m_109608_(p, out, r.x0(), y - .03D, r.z0(), r.x1() + 1D, y + .03D, r.z1() + 1D, .10F, 1F, .70F, 1F);
            // Thin lines sit on each inner block boundary only, because the frame already covers
            // the edges; for x0 = 10, x1 = 12 they fall at 11 and 12.
            for (int x = r.x0() + 1; x <= r.x1(); x++) LevelRenderer.m_109608_(p, out, x, y, r.z0(), x + .005D, y + .005D, r.z1() + 1D, .20F, .60F, 1F, .60F);
            for (int z = r.z0() + 1; z <= r.z1(); z++) LevelRenderer.m_109608_(p, out, r.x0(), y, z, r.x1() + 1D, y + .005D, z + .005D, .20F, .60F, 1F, .60F);
            // The batch is flushed here, while the camera translation is still pushed.
            BUFFER.m_109912_(RenderType.m_110504_());
        } finally {
            model.m_85849_();
            RenderSystem.applyModelViewMatrix();
            p.m_85849_();
        }
    }

    public static final class Panel extends Screen {
        final CompoundTag s;
        final Component feedback;
        int l, top, w;

        public Panel(CompoundTag tag, Component message) {
            super(PavingTool.text("title"));
            // A copy is taken so later changes to the received tag do not reach this panel.
            s = tag.m_6426_();
            feedback = message;
        }

        /**
         * Looks up the block registered as the style value plus "_pavers" and shows that block's
         * name; keys are "A", "B" and "Edge".
         */
        private Component material(String key) {
            return SidewalkTiles.BLOCKS.get(PavingTool.style(s, key) + "_pavers").get().m_49954_();
        }

        @Override
        protected void m_7856_() {
            // Width is capped at 310 with at least 10 pixels on each side, then centred; a
            // 400-wide screen gives w = 310 and l = 45, and top centres a 202-pixel layout but
            // never goes above 2.
            w = Math.min(310, f_96543_ - 20);
            l = (f_96543_ - w) / 2;
            top = Math.max(2, (f_96544_ - 202) / 2);
            // Two columns with a 6-pixel gap; w = 310 gives half = 152.
            int half = (w - 6) / 2;
            row(PavingTool.text("pattern", PavingTool.text("pattern." + PavingTool.option(s, "Pattern", 4))), 0, l, top + 34, half);
            row(PavingTool.text("form", PavingTool.text("form." + PavingTool.option(s, "Form", 4))), 1, l + half + 6, top + 34, half);
            row(PavingTool.text("material_a", material("A")), 2, l, top + 58, half);
            row(PavingTool.text("material_b", material("B")), 3, l + half + 6, top + 58, half);
            row(PavingTool.text("border", material("Edge")), 4, l, top + 82, half);
            // Orientation sends id 10 even though it sits in the third row, because the ids follow
            // the server's action numbering, not screen order; the stored rotation option times 90
            // shows degrees.
            row(PavingTool.text("orientation", PavingTool.option(s, "Rotation", 4) * 90), 10, l + half + 6, top + 82, half);
            row(PavingTool.text("build"), 5, l, top + 106, half);
            row(PavingTool.text("replace"), 6, l + half + 6, top + 106, half);
            row(PavingTool.text("rotate"), 7, l, top + 130, half);
            row(PavingTool.text("undo"), 8, l + half + 6, top + 130, half);
            row(PavingTool.text("clear"), 9, l, top + 154, half);
            // Back only closes the screen locally and sends nothing.
            m_142416_(Button.m_253074_(PavingTool.text("back"), b -> m_7379_()).m_252987_(l + half + 6, top + 154, half, 20).m_253136_());
        }

        private void row(Component text, int id, int x, int y, int size) {
            String shown = text.getString();
            // Labels wider than the button minus 8 are cut to size − 18 pixels plus an ellipsis,
            // and the tooltip keeps the full text; at size 152, anything over 144 pixels is cut to
            // 134.
            if (f_96547_.m_92895_(shown) > size - 8) shown = f_96547_.m_92834_(shown, size - 18) + "…";
            m_142416_(Button.m_253074_(Component.m_237113_(shown), b -> {
                PavingNetwork.CHANNEL.sendToServer(new PavingNetwork.Action(id));
                // Every button, Back included, is disabled so no second action is sent before the
                // server's Result replaces this screen.
                m_6702_().forEach(c -> { if (c instanceof Button widget) widget.f_93623_ = false; });
            }).m_252987_(x, y, size, 20).m_257505_(Tooltip.m_257550_(text)).m_253136_());
        }

        @Override
        public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partial) {
            m_280273_(gui);
            gui.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + 1, 0xFFFFFF);
            Component summary;
            try {
                PavingTool.Rect r = PavingTool.rect(s);
                // Width and depth count blocks inclusively, so x0 = 10, x1 = 12 reports 3.
                summary = PavingTool.text("selected", r.x1() - r.x0() + 1, r.z1() - r.z0() + 1, r.size());
            } catch (IllegalArgumentException ex) { summary = PavingTool.text("select"); }
            gui.m_280653_(f_96547_, summary, f_96543_ / 2, top + 18, 0x8FE0CB);
            // Widgets are drawn after the title and summary, and the feedback is drawn over them.
            super.m_88315_(gui, mouseX, mouseY, partial);
            // Feedback wraps to the panel width at 10 pixels per line, and stops once the next
            // line would reach past the bottom of the screen.
            int y = top + 179;
            for (FormattedCharSequence line : f_96547_.m_92923_(feedback, w)) {
                gui.m_280648_(f_96547_, line, l, y, 0xFFD477);
                y += 10;
                if (y > f_96544_ - 9) break;
            }
        }

        @Override
        public boolean m_7043_() { return false; }
    }
}
