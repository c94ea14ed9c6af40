/*
 * Client-side preview drawn after the particle stage whenever the player holds the smart glass
 * controller item in either hand. It keeps a cached list of controller block entities that have a
 * target, refreshed every 20 game ticks or when the level object changes, from the 9×9 chunks
 * around the player. Each controller gets a box, its target gets another, and a line joins them.
 * If the held item's tag stores a target in the current dimension, that target gets a box and a
 * line from just ahead of the player's eyes. Logging out or putting the item away clears the
 * cache, so the next frame holding it rescans at once.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class SmartGlassClient {
    /**
     * One buffer shared across frames on the render thread; its contents are drawn and flushed at
     * the end of each preview.
     */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.m_109898_(new BufferBuilder(4096));
    /**
     * Entries can be removed after a scan, so each frame checks them again before drawing.
     */
    private static final List<GlassControllerEntity> nearby = new ArrayList<>();
    /**
     * Game time from which a rescan is due; 0 forces a rescan on the next frame that holds the
     * item.
     */
    private static long nextScan;
    /**
     * Compared by identity, so switching world or dimension forces a rescan even before nextScan.
     */
    private static ClientLevel previous;

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        nearby.clear();
        previous = null;
        nextScan = 0;
    }

    @SubscribeEvent
    public static void preview(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // The main hand wins; otherwise the offhand stack is taken and tested below.
        var held = mc.f_91074_.m_21205_().m_150930_(SmartGlass.CONTROL_ITEM.get())
                ? mc.f_91074_.m_21205_() : mc.f_91074_.m_21206_();
        if (!held.m_150930_(SmartGlass.CONTROL_ITEM.get())) {
            nearby.clear();
            nextScan = 0;
            return;
        }

        // Example: a scan at game time 100 sets nextScan to 120, so frames up to time 119 reuse
        // the list.
        if (previous != mc.f_91073_ || mc.f_91073_.m_46467_() >= nextScan) {
            previous = mc.f_91073_;
            nextScan = mc.f_91073_.m_46467_() + 20;
            nearby.clear();
            var chunk = mc.f_91074_.chunkPosition();
            for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
                // The false argument means chunks that are not present come back null and are
                // skipped instead of being loaded.
                var c = mc.f_91073_.m_7726_()
                        .getChunk(chunk.f_45578_ + x, chunk.f_45579_ + z, ChunkStatus.f_62326_, false);
                if (c != null) for (var b : c.m_62954_().values())
                    if (b instanceof GlassControllerEntity control && control.target != null)
                        nearby.add(control);
            }
        }

        var pose = e.getPoseStack();
        var camera = e.getCamera().m_90583_();
        pose.m_85836_();
        // Translating by the negative camera position lets mark and line take plain world
        // coordinates.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        var model = RenderSystem.getModelViewStack();
        // The model-view stack is pushed and reset to identity for drawing; the finally block pops
        // both stacks, so they stay balanced even if drawing throws.
        model.m_85836_();
        model.m_166856_();
        RenderSystem.applyModelViewMatrix();
        try {
            var out = BUFFER.m_6299_(RenderType.m_110504_());
            for (var control : nearby) {
                // The limits are squared distances: 4096 keeps controllers within 64 blocks of the
                // player, and 16384 keeps targets within 128 blocks of their controller.
                if (control.m_58901_()
                        || !control.dimension.equals(mc.f_91073_.m_46472_().m_135782_().toString())
                        || control.m_58899_().m_123331_(mc.f_91074_.m_20183_()) > 4096
                        || control.target.m_123331_(control.m_58899_()) > 16384) continue;
                mark(pose, out, control.m_58899_(), 0.1F, 0.8F, 1F);
                mark(pose, out, control.target, 0.2F, 1F, 0.45F);
                line(pose, out, Vec3.m_82512_(control.m_58899_()), Vec3.m_82512_(control.target));
            }

            var tag = held.m_41783_();
            // Tag type 4 is a long, which is the form fromLong-style decoding below needs.
            if (tag != null && tag.m_128425_("GlassTarget", 4)
                    && tag.m_128461_("GlassDimension").equals(mc.f_91073_.m_46472_().m_135782_().toString())) {
                var p = BlockPos.m_122022_(tag.m_128454_("GlassTarget"));
                if (p.m_123331_(mc.f_91074_.m_20183_()) <= 16384) {
                    mark(pose, out, p, 1F, 0.8F, 0.15F);
                    // The line starts half a block along the look direction, so it begins inside
                    // the view, not at the eye.
                    line(pose, out, mc.f_91074_.getEyePosition(e.getPartialTick())
                            .m_82549_(mc.f_91074_.m_20154_().m_82490_(0.5)), Vec3.m_82512_(p));
                }
            }
            // Without this flush the batched boxes and lines would not be drawn this frame.
            BUFFER.m_109912_(RenderType.m_110504_());
        } finally {
            model.m_85849_();
            RenderSystem.applyModelViewMatrix();
            pose.m_85849_();
        }
    }

    /**
     * The box grows by 0.01 on every side, so its edges sit just outside the block faces and stay
     * visible against them.
     */
    private static void mark(PoseStack p, VertexConsumer v, BlockPos b,
                             float r, float g, float blue) {
        LevelRenderer.m_109608_(p, v, b.m_123341_() - 0.01, b.m_123342_() - 0.01, b.m_123343_() - 0.01,
                b.m_123341_() + 1.01, b.m_123342_() + 1.01, b.m_123343_() + 1.01, r, g, blue, 1);
    }

    /**
     * Both vertices carry the unit direction from a to b as their normal; if a equals b that
     * direction has no length.
     */
    private static void line(PoseStack p, VertexConsumer v, Vec3 a, Vec3 b) {
        var n = b.m_82546_(a).m_82541_();
        for (var q : List.of(a, b))
            v.m_252986_(p.m_85850_().m_252922_(), (float) q.f_82479_, (float) q.f_82480_, (float) q.f_82481_)
                    .m_85950_(0.15F, 1F, 0.8F, 1F)
                    .m_252939_(p.m_85850_().m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                    .m_5752_();
    }
}
