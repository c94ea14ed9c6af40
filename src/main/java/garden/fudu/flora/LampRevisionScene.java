/*
 * Acts as the client half of the lamp preview handshake, running once per render frame. It waits
 * until the server has moved to a stage not yet acknowledged, with world and player loaded and no
 * overlay or screen open. It then lets that stage show for 7 seconds, saves a screenshot named
 * after the stage, and acknowledges it.
 */
package garden.fudu.flora;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class LampRevisionScene {
    /**
     * observed and since time how long the current stage has been on screen. requested stops a
     * second screenshot while the ack for stage 5 or 6 is still waiting on the server thread.
     */
    private static int observed = -1, requested = -1; private static long since;

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.lampRevisionPreview") || event.phase != TickEvent.Phase.END || LampRevisionDemo.finished) return;
        Minecraft minecraft = Minecraft.m_91087_();
        int stage = LampRevisionDemo.stage;
        if (stage < 0 || minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.m_91265_() != null || minecraft.f_91080_ != null || LampRevisionDemo.ack >= stage || requested == stage) return;
        minecraft.f_91066_.f_92062_ = true;
        if (observed != stage) { observed = stage; since = System.currentTimeMillis(); }
        if (System.currentTimeMillis() - since < 7000L) return;
        Screenshot.m_92295_(minecraft.f_91069_, "lamp-revision-019-" + stage + ".png", minecraft.m_91385_(), message -> {});
        requested = stage;
        // For stages 5 and 6, check runs on the server thread first and ack is set only after it,
        // so the demo cannot move on before the lamp states are verified.
        if (stage == 5 || stage == 6) minecraft.m_91092_().execute(() -> {
            LampRevisionDemo.check(minecraft.m_91092_());
            LampRevisionDemo.ack = stage;
        });
        else LampRevisionDemo.ack = stage;
        System.out.println("FUDU_LAMP_REVISION_CAPTURE stage=" + stage);
    }
}
