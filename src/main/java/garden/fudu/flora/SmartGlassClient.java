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

/**
 * Client-only. Draws outlines and link lines for controllers while the player holds the controller
 * item.
 */
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class SmartGlassClient {
    /**
     * A private immediate buffer, so the endBatch below flushes these lines right away.
     */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.immediate(new BufferBuilder(4096));
    private static final List<GlassControllerEntity> nearby = new ArrayList<>();
    private static long nextScan;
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
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        // The main hand wins when both hands hold the item.
        var held = mc.player.getMainHandItem().is(SmartGlass.CONTROL_ITEM.get())
                ? mc.player.getMainHandItem() : mc.player.getOffhandItem();
        // Resetting nextScan makes the scan run immediately once the item is held again.
        if (!held.is(SmartGlass.CONTROL_ITEM.get())) {
            nearby.clear();
            nextScan = 0;
            return;
        }

        // Rescans on a dimension or level change, or every 20 game ticks. It covers a 9x9 chunk
        // square centred on the player's chunk.
        if (previous != mc.level || mc.level.getGameTime() >= nextScan) {
            previous = mc.level;
            nextScan = mc.level.getGameTime() + 20;
            nearby.clear();
            var chunk = mc.player.chunkPosition();
            for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
                var c = mc.level.getChunkSource()
                        .getChunk(chunk.x + x, chunk.z + z, ChunkStatus.FULL, false);
                if (c != null) for (var b : c.getBlockEntities().values())
                    if (b instanceof GlassControllerEntity control && control.target != null)
                        nearby.add(control);
            }
        }

        var pose = e.getPoseStack();
        var camera = e.getCamera().getPosition();
        pose.pushPose();
        // Vertices are in world coordinates, so the camera position is subtracted here.
        pose.translate(-camera.x, -camera.y, -camera.z);
        var model = RenderSystem.getModelViewStack();
        model.pushPose();
        // Resetting the model-view matrix leaves only the pose stack to place the lines. The
        // finally block always restores it.
        model.setIdentity();
        RenderSystem.applyModelViewMatrix();
        try {
            var out = BUFFER.getBuffer(RenderType.lines());
            for (var control : nearby) {
                // 4096 is 64 blocks squared from the player, and 16384 is 128 blocks squared from
                // controller to target.
                if (control.isRemoved()
                        || !control.dimension.equals(mc.level.dimension().location().toString())
                        || control.getBlockPos().distSqr(mc.player.blockPosition()) > 4096
                        || control.target.distSqr(control.getBlockPos()) > 16384) continue;
                mark(pose, out, control.getBlockPos(), 0.1F, 0.8F, 1F);
                mark(pose, out, control.target, 0.2F, 1F, 0.45F);
                line(pose, out, Vec3.atCenterOf(control.getBlockPos()), Vec3.atCenterOf(control.target));
            }

            var tag = held.getTag();
            // Tag type 4 is a long, the packed form that BlockPos.of expects.
            if (tag != null && tag.contains("GlassTarget", 4)
                    && tag.getString("GlassDimension").equals(mc.level.dimension().location().toString())) {
                var p = BlockPos.of(tag.getLong("GlassTarget"));
                if (p.distSqr(mc.player.blockPosition()) <= 16384) {
                    mark(pose, out, p, 1F, 0.8F, 0.15F);
                    // The line starts half a block ahead of the eye so it is not drawn from inside
                    // the camera.
                    line(pose, out, mc.player.getEyePosition(e.getPartialTick())
                            .add(mc.player.getLookAngle().scale(0.5)), Vec3.atCenterOf(p));
                }
            }
            BUFFER.endBatch(RenderType.lines());
        } finally {
            model.popPose();
            RenderSystem.applyModelViewMatrix();
            pose.popPose();
        }
    }

    private static void mark(PoseStack p, VertexConsumer v, BlockPos b,
                             float r, float g, float blue) {
        // The box is grown by 0.01 on each side so its edges do not z-fight with the block faces.
        LevelRenderer.renderLineBox(p, v, b.getX() - 0.01, b.getY() - 0.01, b.getZ() - 0.01,
                b.getX() + 1.01, b.getY() + 1.01, b.getZ() + 1.01, r, g, blue, 1);
    }

    private static void line(PoseStack p, VertexConsumer v, Vec3 a, Vec3 b) {
        // Line rendering uses the normal as the line direction. If a equals b, normalize yields a
        // zero vector.
        var n = b.subtract(a).normalize();
        for (var q : List.of(a, b))
            v.vertex(p.last().pose(), (float) q.x, (float) q.y, (float) q.z)
                    .color(0.15F, 1F, 0.8F, 1F)
                    .normal(p.last().normal(), (float) n.x, (float) n.y, (float) n.z)
                    .endVertex();
    }
}
