/*
 * Draws streetlights through the block entity renderer when the baked model is disabled; only root
 * entities draw, and each draws the whole structure through StreetlightRenderMesh, or the legacy
 * path during profiling. Setting the fudu.streetlightPerfTest property adds render time, call
 * count and culled count to public static counters. Visibility uses the level renderer's frustum,
 * except during an Iris shadow pass, which is found by reflection.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

public class StreetlightOptimizedRenderer implements BlockEntityRenderer<StreetlightEntity> {
    private static final boolean PROFILE = Boolean.getBoolean("fudu.streetlightPerfTest");
    private static Method shadowPass;
    private static boolean shadowChecked;
    public static long renderNanos, renderCalls, culled;

    public StreetlightOptimizedRenderer(BlockEntityRendererProvider.Context c) {}

    /**
     * The first call tries two Iris class names and keeps the first method found; without Iris it
     * returns false, and if the call fails it returns true.
     */
    private static boolean shadowPass() {
        if (!shadowChecked) {
            shadowChecked = true;
            for (String name : new String[]{"net.irisshaders.iris.shadows.ShadowRenderingState",
                    "net.coderbot.iris.shadows.ShadowRenderingState"}) {
                try {
                    shadowPass = Class.forName(name).getMethod("areShadowsCurrentlyBeingRendered");
                    break;
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    // Iris is optional; normal rendering must never depend on it.
                }
            }
        }
        if (shadowPass == null) return false;
        try {
            return (Boolean) shadowPass.invoke(null);
        } catch (ReflectiveOperationException ignored) {
            // Treating a failed call as a shadow pass skips frustum culling, so lights are drawn
            // rather than wrongly hidden.
            return true;
        }
    }

    @Override
    public boolean m_5932_(StreetlightEntity e) {
        // True only for root entities, and only when the old-faces property is set or the baked
        // model is disabled.
        return (Boolean.getBoolean("fudu.streetlightOldFaces") || !StreetlightBakedModel.enabled()) && e.isRoot();
    }

    // Streetlights are tall, so they stay visible from farther away than the default.
    @Override public int m_142163_() { return 512; }

    @Override
    public boolean m_142756_(StreetlightEntity e, Vec3 camera) {
        // The baked model handles rendering whenever it is enabled, so this renderer then draws
        // nothing; non-root entities never draw here.
        if (StreetlightBakedModel.enabled() || !e.isRoot() || !BlockEntityRenderer.super.m_142756_(e, camera))
            return false;
        // Legacy profiling skips the frustum test, so every streetlight is drawn.
        if (PROFILE && StreetlightPerfScene.legacy) return true;
        // Shadow passes render with the sun, not the player: the player frustum is the wrong test there.
        Frustum frustum = Minecraft.m_91087_().f_91060_.getFrustum();
        // A missing frustum counts as visible.
        boolean visible = shadowPass() || frustum == null || frustum.m_113029_(e.getRenderBoundingBox());
        if (PROFILE && !visible) culled++;
        return visible;
    }

    @Override
    public void m_6922_(StreetlightEntity e, float partial, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        if (!e.isRoot()) return;
        // nanoTime is read only while profiling.
        long start = PROFILE ? System.nanoTime() : 0L;
        if (PROFILE && StreetlightPerfScene.legacy) StreetlightClient.legacyDraw(e.style, e.step, pose, buffer,
                e.m_58904_(), e.root);
        else StreetlightRenderMesh.draw(e, pose, buffer);
        if (PROFILE) { renderNanos += System.nanoTime() - start; renderCalls++; }
    }
}
