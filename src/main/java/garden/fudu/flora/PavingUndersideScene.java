/*
 * On the client, when the system property fudu.pavingUnderside is true, takes one screenshot for
 * each stage that PavingUndersideDemo publishes. At the end of each render tick it compares
 * PavingUndersideDemo.stage with the last stage it acknowledged. It records the first frame on
 * which a new stage appears and waits 4000 ms. It then saves paving-underside-020-<stage>.png and
 * writes the stage back to PavingUndersideDemo.ack, so each stage is captured once.
 */
package garden.fudu.flora;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class PavingUndersideScene {
    /**
     * Starts at -1 so that stage 0 still counts as a new stage; since holds the wall-clock
     * millisecond at which observed last changed.
     */
    private static int observed = -1;
    private static long since;

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.pavingUnderside") || event.phase != TickEvent.Phase.END || PavingUndersideDemo.finished) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        int stage = PavingUndersideDemo.stage;
        // An ack equal to or above the stage means this stage was already captured, so nothing
        // repeats until the demo raises the stage.
        if (stage < 0 || mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91265_() != null || PavingUndersideDemo.ack >= stage) {
            return;
        }
        // A new stage hides the HUD and waits a few seconds for the scene to settle before capturing.
        if (stage != observed) {
            observed = stage;
            since = System.currentTimeMillis();
            mc.f_91066_.f_92062_ = true;
        }
        // Example: stage 2 is first seen at t=10000 ms, so every frame returns until t=14000, and
        // the first frame at or after that captures.
        if (System.currentTimeMillis() - since < 4000L) {
            return;
        }
        Screenshot.m_92295_(mc.f_91069_, "paving-underside-020-" + stage + ".png", mc.m_91385_(), message -> {
        });
        PavingUndersideDemo.ack = stage;
        System.out.println("FUDU_PAVING_UNDERSIDE_CAPTURE stage=" + stage);
    }

}
