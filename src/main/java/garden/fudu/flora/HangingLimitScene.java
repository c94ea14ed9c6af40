/*
 * Client tick hook that takes one screenshot for each demo stage from 0 to 2, but only when the
 * system property fudu.hangingLimitPreview is true and a level and player exist. It closes any
 * open screen and sets several display options. After 140 ticks on the same stage it saves that
 * stage's image and writes the stage to HangingLimitDemo.ack, which stops any further capture
 * until the stage moves past it.
 */
package garden.fudu.flora;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class HangingLimitScene {
    private static int observed = -1, frames;

    public static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("fudu.hangingLimitPreview") || mc.f_91073_ == null || mc.f_91074_ == null) return;
        int stage = HangingLimitDemo.stage;
        if (stage < 0 || stage > 2 || HangingLimitDemo.ack >= stage) return;
        // Restarts the tick count whenever the stage changes.
        if (observed != stage) { observed = stage; frames = 0; }
        mc.m_91152_(null); mc.f_91066_.f_92062_ = true; mc.f_91066_.m_232050_().m_231514_(CloudStatus.OFF); mc.f_91066_.m_231837_().m_231514_(65);
        if (++frames < 140) return;
        String[] names = {"hanging-limit-wood-corridor.png", "hanging-limit-bamboo-corridor.png", "hanging-limit-canopy.png"};
        Screenshot.m_92295_(mc.f_91069_, names[stage], mc.m_91385_(), msg -> {});
        System.out.println("FUDU_HANGING_CAPTURE stage=" + stage);
        HangingLimitDemo.ack = stage;
    }
}
