package garden.fudu.flora;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Captures one screenshot per staged aquarium view during a preview run. */
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class AquariumScene {
    /**
     * Starts at -1, which never equals a stage the guard lets through, so the first staged view
     * always resets the counters below.
     */
    private static int observed = -1;
    private static int frames;
    private static long since;

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !Boolean.getBoolean("fudu.aquariumPreview")
                || AquariumDemo.finished || AquariumDemo.stage < 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91265_() != null) return;
        // A new stage restarts both the frame count and the timer, so each view gets its own
        // settling wait.
        if (observed != AquariumDemo.stage) {
            observed = AquariumDemo.stage;
            frames = 0;
            since = System.currentTimeMillis();
            mc.m_91152_(null);
            mc.f_91066_.f_92062_ = true;
        }
        // Wait a number of frames and several seconds so the staged view has
        // settled before the world buffer is captured.
        if (++frames < 90 || System.currentTimeMillis() - since < 5_000L || AquariumDemo.ack >= observed)
            return;
        Screenshot.m_92295_(mc.f_91069_, "aquariums-pets-018-" + observed + ".png",
                mc.m_91385_(), message -> {});
        // Recording the stage in ack makes the guard above skip further captures of this view, so
        // each stage is captured only once.
        AquariumDemo.ack = observed;
        System.out.println("FUDU_AQUARIUM_CAPTURE view=" + observed + " native_world=true");
    }
}
