/*
 * Render hook that, when a system property is set and the demo stage is at least 3, projects
 * points across the preview road into screen pixels. It stores them with camera angles and window
 * size as a JSON snapshot and draws nothing. write saves the latest snapshot to a file named by
 * stage.
 */
package garden.fudu.flora;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Records projected preview anchor positions for the current camera frame without affecting rendering. */
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class RoadPreviewAnchorCheck {
    /**
     * Latest snapshot, "{}" until the first qualifying frame. rendered replaces it and write reads
     * it.
     */
    private static String snapshot = "{}";

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rendered(RenderLevelStageEvent event) {
        // Runs only when the property fudu.previewAnchorCheck is true, only at the AFTER_PARTICLES
        // stage, and only from demo stage 3 on.
        if (!Boolean.getBoolean("fudu.previewAnchorCheck")
                || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || RoadSafetyDemo.stage < 3) return;
        var minecraft = Minecraft.m_91087_();
        // Sections are rebuilt every frame with smoothing, and any geometry error propagates out
        // of the handler.
        var sections = RoadGeometry.sections(RoadSafetyDemo.previewLeft(), RoadSafetyDemo.previewRight(), true);
        // Projection times pose maps camera-relative positions to clip space, which is why the
        // camera position is subtracted below.
        var matrix = new Matrix4f(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_());
        var camera = event.getCamera().m_90583_();
        var probes = new JsonArray();
        int width = minecraft.m_91385_().width, height = minecraft.m_91385_().height;
        // Every eighth section is sampled, skipping the last section, at 20, 40, 60 and 80 percent
        // across its width and lifted .02.
        for (int i = 0; i < sections.size() - 1; i += 8) {
            var s = sections.get(i);
            for (double t : new double[]{.2, .4, .6, .8}) {
                var p = s.left().m_165921_(s.right(), t).m_82520_(0, .02, 0).m_82546_(camera);
                var v = matrix.transform(new Vector4f((float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, 1));
                // A non-positive w lies behind the camera and is skipped before dividing.
                if (v.w <= 0) continue;
                // Normalized device coordinates map to pixels with y flipped; for example, ndc
                // (0,0) gives the window centre.
                double x = (v.x / v.w * .5 + .5) * width;
                double y = (.5 - v.y / v.w * .5) * height;
                // Points within 10 pixels of any window edge are dropped.
                if (x < 10 || x >= width - 10 || y < 10 || y >= height - 10) continue;
                var row = new JsonArray();
                row.add(x); row.add(y);
                probes.add(row);
            }
        }
        var root = new JsonObject();
        root.addProperty("stage", RoadSafetyDemo.stage);
        root.addProperty("yaw", event.getCamera().getYRot());
        root.addProperty("pitch", event.getCamera().getXRot());
        root.addProperty("width", width); root.addProperty("height", height);
        root.add("expected_cyan_points", probes);
        snapshot = root.toString();
    }

    static void write(int stage) {
        try {
            // The file is written in the working directory, and an I/O failure is rethrown
            // unchecked.
            Files.writeString(Path.of("road-preview-anchor-" + stage + ".json"), snapshot);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
