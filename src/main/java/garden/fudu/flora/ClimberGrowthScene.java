/*
 * Captures one screenshot per server demo stage on the client. When a new stage appears, it hides
 * the GUI, sets the m_232050_ option to CloudStatus.OFF and the m_231837_ option to 55, then waits
 * 100 ticks before saving names[stage]. Writing ack afterwards lets ClimberGrowthDemo.tick move to
 * its next stage.
 */
package garden.fudu.flora;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Waits for each growth demo stage to render on the client, then screenshots it. */
@OnlyIn(Dist.CLIENT)
public final class ClimberGrowthScene {
    /**
     * observed holds the last stage seen, and frames counts ticks spent on it.
     */
    private static int observed = -1, frames;

    public static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("fudu.climberGrowthPreview") || mc.f_91073_ == null
                || mc.f_91074_ == null || ClimberGrowthDemo.stage < 0)
            return;
        // Read the server-written stage once so every use below sees the same value
        int stage = ClimberGrowthDemo.stage;
        // Stages above 8 have no screenshot name, and a stage that is already acknowledged is not
        // captured twice.
        if (stage > 8 || ClimberGrowthDemo.ack >= stage)
            return;
        if (stage != observed) {
            observed = stage;
            frames = 0;
        }
        mc.m_91152_(null);
        mc.f_91066_.f_92062_ = true;
        mc.f_91066_.m_232050_().m_231514_(CloudStatus.OFF);
        mc.f_91066_.m_231837_().m_231514_(55);
        // Waiting 100 ticks gives the camera move and the option changes time to show before the
        // capture.
        if (++frames < 100) return;
        String[] names = {"climber-planted.png", "climber-after-4-bone-meal.png",
                "climber-after-12-bone-meal.png", "climber-grown-wood.png", "climber-grown-bamboo.png",
                "climber-grown-underside.png", "climber-direct-ceiling.png",
                "climber-canopy-underside-wood.png", "climber-canopy-underside-bamboo.png"};
        Screenshot.m_92295_(mc.f_91069_, names[stage],
                mc.m_91385_(), message -> {});
        System.out.println("FUDU_GROWTH_WORLD_CAPTURE stage=" + stage);
        // ack is written only after the screenshot call, so the server cannot advance while this
        // stage is still being captured.
        ClimberGrowthDemo.ack = stage;
    }
}
