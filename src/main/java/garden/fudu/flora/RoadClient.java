/*
 * Runs on the client side of the road tool. The panel screen sends numbered actions to the server
 * and shows the selection held in the tool's tag. A world-render hook redraws the selected points,
 * the road outline and cross lines each frame while the tool is held. It rebuilds the geometry
 * only when the tool's tag changes, and keeps the results in static fields that the drawing
 * helpers read. A separate listener on the mod bus wraps the ramp block models with RoadBakedModel
 * and clears that model's cache once baking finishes.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class RoadClient {
    /**
     * The panel gets a copy of the data, or an empty tag if none is given, so later changes to the
     * caller's tag don't change what it shows.
     */
    public static void open(CompoundTag data, Component message) { Minecraft.m_91087_().m_91152_(new Panel(data == null ? new CompoundTag() : data.m_6426_(), message)); }

    @Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Models {
        /**
         * Every block state of the ramp block that has a baked model under the road_ramp id gets
         * that model wrapped in a RoadBakedModel. States without a model are left alone.
         */
        @SubscribeEvent public static void bake(ModelEvent.ModifyBakingResult event) {
            ResourceLocation id = new ResourceLocation("fudu_flora", "road_ramp");
            for (BlockState state : RoadRamps.BLOCK.get().m_49965_().m_61056_()) {
                var key = BlockModelShaper.m_110889_(id, state);
                BakedModel original = event.getModels().get(key);
                if (original != null) event.getModels().put(key, new RoadBakedModel(original));
            }
        }

        @SubscribeEvent public static void reload(ModelEvent.BakingCompleted event) { RoadBakedModel.clear(); }
    }

    public static final class Panel extends Screen {
        final CompoundTag state;
        final Component message;
        private int left, panelWidth, top, buttonsY;

        Panel(CompoundTag state, Component message) {
            super(RoadText.t("panel.title"));
            this.state = state;
            this.message = message;
        }

        /**
         * When pressed, the button sends its fixed action number to the server once and then
         * switches itself off, so it cannot send again until the screen is rebuilt.
         */
        private void button(Component text, int action, int x, int y, int width) {
            m_142416_(Button.m_253074_(text, b -> {
                RoadNetwork.CHANNEL.sendToServer(new RoadNetwork.Action(action));
                b.f_93623_ = false;
            }).m_252987_(x, y, width, 20).m_253136_());
        }

        /**
         * Called with null graphics, this only measures: it returns the y value after the wrapped
         * help text plus a 2-pixel gap after each entry, without drawing. Layout and rendering
         * share it so the buttons sit exactly below the text.
         */
        private int instructions(GuiGraphics graphics, int y) {
            for (String key : List.of("help.pick", "help.clear", "help.fit")) {
                for (FormattedCharSequence row : f_96547_.m_92923_(RoadText.t(key), panelWidth)) {
                    if (graphics != null) graphics.m_280649_(f_96547_, row, left, y, 0xCCCCCC, false);
                    y += f_96547_.f_92710_;
                }
                y += 2;
            }
            return y;
        }

        @Override protected void m_7856_() {
            // The panel is at most 390 pixels wide and keeps an 8-pixel margin on each side. For
            // example, a 300-pixel-wide screen gives a width of 284 and a left edge of 8. The top
            // centres an assumed height of 270 and never goes above 6.
            panelWidth = Math.min(390, f_96543_ - 16);
            left = (f_96543_ - panelWidth) / 2;
            top = Math.max(6, (f_96544_ - 270) / 2);
            int instructionsBottom = instructions(null, top + 30);
            buttonsY = instructionsBottom + 14;
            // The buttons form two columns with an 8-pixel gap and five rows 23 pixels apart. The
            // numbers passed in are the action ids the server receives: 0 build, 1 undo, 2 clear,
            // 3 shape, 4 material, 5 remove, 6 raise, 7 lower and 8 side.
            int w = (panelWidth - 8) / 2, x = left, y = buttonsY;
            button(RoadText.t("button.build"), 0, x, y, w);
            button(RoadText.t("button.undo"), 1, x + w + 8, y, w);
            button(RoadText.t("button.shape", RoadText.t(RoadTool.curve(state) ? "shape.curve" : "shape.straight")), 3, x, y + 23, w);
            button(RoadText.t("button.material", RoadText.t(RoadTool.sample(state) ? "material.sample" : "material.single")), 4, x + w + 8, y + 23, w);
            button(RoadText.t("button.raise"), 6, x, y + 46, w);
            button(RoadText.t("button.lower"), 7, x + w + 8, y + 46, w);
            button(RoadText.t("button.remove"), 5, x, y + 69, w);
            button(RoadText.t("button.clear"), 2, x + w + 8, y + 69, w);
            button(RoadText.t("button.side", RoadTool.sideName(state)), 8, x, y + 92, w);
            m_142416_(Button.m_253074_(RoadText.t("button.back"), b -> m_7379_()).m_252987_(x + w + 8, y + 92, w, 20).m_253136_());
        }

        @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            m_280273_(graphics);
            graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top, 0xFFFFFF);
            graphics.m_280653_(f_96547_, RoadText.t("selection", RoadTool.sideName(state), RoadTool.left(state).size(), RoadTool.right(state).size()), f_96543_ / 2, top + 15, 0xA6E9D2);
            int infoY = instructions(graphics, top + 30);
            List<Vec3> points = RoadTool.active(state);
            // The y value of the active side's last point is printed to four decimals in the root
            // locale, so it always uses a dot as the decimal separator.
            if (!points.isEmpty()) graphics.m_280653_(f_96547_, RoadText.t("last_height", RoadTool.sideName(state), String.format(Locale.ROOT, "%.4f", points.get(points.size() - 1).f_82480_)), f_96543_ / 2, infoY + 1, 0xCCCCCC);
            // The last button row starts at buttonsY + 92 and is 20 pixels tall, so the message
            // starts 4 pixels below it. messageBottom uses the same offset.
            int messageY = buttonsY + 116;
            for (FormattedCharSequence row : f_96547_.m_92923_(message, panelWidth)) {
                graphics.m_280649_(f_96547_, row, left, messageY, 0xFFD58A, false);
                messageY += f_96547_.f_92710_;
            }
            super.m_88315_(graphics, mouseX, mouseY, delta);
        }

        /**
         * Returning false keeps the game running while the panel is open.
         */
        @Override public boolean m_7043_() { return false; }

        int messageBottom() { return buttonsY + 116 + f_96547_.m_92923_(message, panelWidth).size() * f_96547_.f_92710_; }
    }

    private static final MultiBufferSource.BufferSource PREVIEW_BUFFER = MultiBufferSource.m_109898_(
            new BufferBuilder(4096));
    /**
     * last holds a copy of the tool tag the cached preview was built from. A copy is needed
     * because the held item's tag can change in place.
     */
    private static CompoundTag last; private static List<RoadGeometry.Section> preview = List.of();
    private static List<RoadFootprint.Edge> fittedOutline = List.of();
    private static Map<Long, Integer> fittedHeights = Map.of();

    @SubscribeEvent public static void preview(RenderLevelStageEvent event) {
        // Draws only at one render stage and only while the road tool is held in the main hand.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !minecraft.f_91074_.m_21205_().m_150930_(RoadRamps.TOOL.get())) return;
        CompoundTag state = minecraft.f_91074_.m_21205_().m_41784_(); RoadTool.points(state);
        // The geometry is rebuilt only when the tag differs from the copy in last, not on every
        // frame.
        if (!state.equals(last)) {
            last = state.m_6426_();
            try {
                preview = RoadGeometry.sections(RoadTool.left(state), RoadTool.right(state), RoadTool.curve(state));
                RoadFootprint.Result footprint = RoadFootprint.fit(minecraft.f_91073_,
                        RoadGeometry.raster(RoadTool.left(state), RoadTool.right(state), RoadTool.curve(state)),
                        RoadTool.source(state));
                fittedOutline = footprint.fitted() ? RoadFootprint.outline(footprint.surface()) : List.of();
                Map<Long, Integer> heights = new HashMap<>();
                if (footprint.fitted()) for (RoadGeometry.Sample sample : footprint.surface().samples()) {
                    heights.put(RoadFootprint.key(sample.x(), sample.z()), sample.top());
                }
                fittedHeights = heights;
            } catch (IllegalArgumentException ignored) {
                preview = List.of(); fittedOutline = List.of(); fittedHeights = Map.of();
            }
        }
        PoseStack stack = event.getPoseStack();
        // Shifting by minus the camera position lets the vertices below use world coordinates
        // directly. The pose stack and model-view stack pushed here are popped in the finally
        // block, even if drawing throws.
        stack.m_85836_(); Vec3 camera = event.getCamera().m_90583_(); stack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        var modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_(); modelView.m_166856_(); RenderSystem.applyModelViewMatrix();
        try {
            RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableCull();
            MultiBufferSource.BufferSource buffer = PREVIEW_BUFFER; var lines = buffer.m_6299_(RenderType.m_110504_());
            // Left points are drawn in green and right points in orange. Each point gets a box one
            // block wide centred on it, reaching slightly below and above its height, and is
            // joined to the previous point on the same side.
            for (boolean right : new boolean[]{false, true}) {
                List<Vec3> side = right ? RoadTool.right(state) : RoadTool.left(state);
                for (int i = 0; i < side.size(); i++) {
                    Vec3 point = side.get(i); float red = right ? 1F : .15F, green = right ? .55F : 1F;
                    LevelRenderer.m_109608_(stack, lines, point.f_82479_ - .5, point.f_82480_ - .04, point.f_82481_ - .5, point.f_82479_ + .5, point.f_82480_ + .02, point.f_82481_ + .5, red, green, .2F, 1F);
                    if (i > 0) line(stack, lines, side.get(i - 1), point, red, green, .2F);
                }
            }
            for (RoadFootprint.Edge edge : fittedOutline) line(stack, lines, edge.a(), edge.b(), .1F, 1F, .65F);
            for (int i = 0; i < preview.size() - 1; i++) {
                RoadGeometry.Section a = preview.get(i), b = preview.get(i + 1);
                // The edges of the raw sections are drawn only when no fitted outline exists,
                // because a fitted outline already shows the road's edges.
                if (fittedOutline.isEmpty()) {
                    line(stack, lines, a.left(), b.left(), .1F, 1F, .65F);
                    line(stack, lines, a.right(), b.right(), .1F, 1F, .65F);
                }
                // A cross line is drawn at every eighth section, and also at the first and last
                // sections, so both ends are always marked.
                if (i % 8 == 0) crossLine(stack, lines, a.left(), a.right());
            }
            if (!preview.isEmpty()) {
                RoadGeometry.Section a = preview.get(0), b = preview.get(preview.size() - 1);
                crossLine(stack, lines, a.left(), a.right()); crossLine(stack, lines, b.left(), b.right());
            }
            buffer.m_109912_(RenderType.m_110504_());
        } finally {
            RenderSystem.enableCull(); RenderSystem.disableBlend(); modelView.m_85849_(); RenderSystem.applyModelViewMatrix(); stack.m_85849_();
        }
    }

    @SubscribeEvent public static void status(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The HUD line is skipped when the HUD is hidden, when any screen is open, or when the
        // tool is not held. Its colour depends on which side is active.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null || !minecraft.f_91074_.m_21205_().m_150930_(RoadRamps.TOOL.get())) return;
        CompoundTag state = minecraft.f_91074_.m_21205_().m_41784_();
        event.getGuiGraphics().m_280653_(minecraft.f_91062_, RoadText.t("hud", RoadTool.sideName(state), RoadTool.left(state).size(), RoadTool.right(state).size()), minecraft.m_91268_().m_85445_() / 2, 30, RoadTool.rightSide(state) ? 0xFFC070 : 0x60EDAB);
    }

    private static void crossLine(PoseStack p, VertexConsumer v, Vec3 a, Vec3 b) {
        if (fittedHeights.isEmpty()) { line(p, v, a, b, .2F, .7F, 1F); return; }
        // The cross line is sampled once per sixteenth of a block, with at least one step. For
        // example, a span 3 blocks long gives 48 steps and 49 samples. Each sample is lifted to
        // the fitted height of the sixteenth-grid cell under it.
        int steps = Math.max(1, (int) Math.ceil(a.m_82554_(b) * 16));
        Vec3 previous = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = a.m_165921_(b, i / (double) steps);
            Integer y = fittedHeights.get(RoadFootprint.key((int) Math.floor(point.f_82479_ * 16),
                    (int) Math.floor(point.f_82481_ * 16)));
            // A sample with no fitted height breaks the line, so gaps in the fitted surface show
            // as gaps in the drawing.
            if (y == null) { previous = null; continue; }
            Vec3 current = new Vec3(point.f_82479_, y / 16D, point.f_82481_);
            if (previous != null) line(p, v, previous, current, .2F, .7F, 1F);
            previous = current;
        }
    }

    private static void line(PoseStack stack, VertexConsumer buffer, Vec3 a, Vec3 b, float r, float g, float blue) {
        // Both vertices use the direction from a to b as their normal, and each is raised by 0.02
        // so the line sits just above the surface it traces.
        Vec3 n = b.m_82546_(a).m_82541_(); for (Vec3 p : List.of(a, b)) buffer.m_252986_(stack.m_85850_().m_252922_(), (float) p.f_82479_, (float) p.f_82480_ + .02F, (float) p.f_82481_).m_85950_(r, g, blue, 1F).m_252939_(stack.m_85850_().m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
    }
}
