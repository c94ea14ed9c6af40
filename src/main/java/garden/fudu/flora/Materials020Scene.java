/*
 * Client half of the preview: on each rendered frame it watches the server's stage, waits seven
 * seconds after a new stage first appears, saves one screenshot named after that stage, and then
 * sets ack so the server can advance.
 */
package garden.fudu.flora;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Captures one screenshot per preview stage after the view has settled, then acknowledges the stage. */
@Mod.EventBusSubscriber(modid="fudu_flora", value=Dist.CLIENT)
public final class Materials020Scene {
    /**
     * Stage last seen and when it was first seen; a new stage restarts the delay.
     */
    private static int observed=-1; private static long since;
    @SubscribeEvent public static void frame(TickEvent.RenderTickEvent e){ if(!Boolean.getBoolean("fudu.materialsPreview")||e.phase!=TickEvent.Phase.END||Materials020Demo.finished) return;
        // Waits while there is no client level or player, while m_91265_() is non-null, or once
        // this stage is already acknowledged.
        var m=Minecraft.m_91087_(); int s=Materials020Demo.stage; if(s<0||m.f_91073_==null||m.f_91074_==null||m.m_91265_()!=null||Materials020Demo.ack>=s) return; if(observed!=s){observed=s; since=System.currentTimeMillis(); m.f_91066_.f_92062_=true;} if(System.currentTimeMillis()-since<7000) return;
        Screenshot.m_92295_(m.f_91069_,"materials-020-"+s+".png",m.m_91385_(),c->{}); Materials020Demo.ack=s; System.out.println("FUDU_MATERIALS_CAPTURE stage="+s); }
}
