// Stand-in for Forge 47 (net.minecraftforge.client.event.RenderLevelStageEvent): fired at each stage of drawing the level.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;
    private final float partialTick;

    /**
     * The partial tick defaults to 0 when this constructor is used.
     */
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera) { this(stage, poseStack, 0F, camera); }
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, float partialTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public Camera getCamera() { return camera; }
    public float getPartialTick() { return partialTick; }
    /**
     * Always a fresh identity matrix here; Forge returns the projection matrix the level is drawn
     * with.
     */
    public org.joml.Matrix4f getProjectionMatrix() { return new org.joml.Matrix4f(); }

    /**
     * Only four of Forge's stages exist here.
     */
    public static final class Stage {
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        private final String name;

        private Stage(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }
}
