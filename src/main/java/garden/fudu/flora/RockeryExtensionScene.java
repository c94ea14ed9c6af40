/*
 * Client half of the preview handshake: it watches the server's stage, holds each unacknowledged
 * stage for 160 client ticks with fixed display options, saves a screenshot named for the stage,
 * then writes ack so the server moves on.
 */
package garden.fudu.flora;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class RockeryExtensionScene {
    /**
     * A change of stage resets the frame count, so each view gets the full wait.
     */
    private static int observed = -1;
    private static int frames;

    // Waits a fixed number of frames per stage, then captures a screenshot and acknowledges the stage.
    public static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("fudu.rockeryPreview") || mc.f_91073_ == null || mc.f_91074_ == null) return;
        int stage = RockeryExtensionDemo.stage;
        if (stage < 0 || stage > 10 || RockeryExtensionDemo.ack >= stage) return;
        if (observed != stage) { observed = stage; frames = 0; }
        mc.m_91152_(null);
        mc.f_91066_.f_92062_ = true;
        mc.f_91066_.m_232050_().m_231514_(CloudStatus.OFF);
        mc.f_91066_.m_231837_().m_231514_(55);
        if (++frames < 160) return;
        // Indexed by stage, so entries 5 to 8 are moss levels 0 to 3.
        String[] names = {"vertical-grid", "vertical-close", "presets", "layered-peaks", "winding-shore",
                "moss-0", "moss-1", "moss-2", "moss-3", "wood-all", "wood-close"};
        Screenshot.m_92295_(mc.f_91069_, "rockery-016-" + names[stage] + ".png", mc.m_91385_(), component -> {});
        System.out.println("FUDU_ROCKERY_CAPTURE stage=" + stage);
        RockeryExtensionDemo.ack = stage;
    }
}
