/*
 * Screenshots each LampLotusDemo stage from the client and writes ack so the server moves the
 * camera on. Each stage's frame count and start time reset when a new stage appears, and a capture
 * needs at least 45 frames and five seconds. Any open screen is closed and a client option is
 * forced on each frame while the preview runs.
 */
package garden.fudu.flora;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class LampLotusScene {
    /**
     * observed is the stage being timed, and frames and since count its rendered frames and start
     * time.
     */
    private static int observed=-1,frames;private static long since;
    // Captures each stage once enough frames and time have passed since it began.
    @SubscribeEvent public static void frame(TickEvent.RenderTickEvent event){if(!Boolean.getBoolean("fudu.lampLotusPreview")||event.phase!=TickEvent.Phase.END||LampLotusDemo.stage<0||LampLotusDemo.finished)return;Minecraft mc=Minecraft.m_91087_();if(mc.f_91073_==null||mc.f_91074_==null)return;mc.f_91066_.f_92062_=true;mc.m_91152_(null);int s=LampLotusDemo.stage;if(LampLotusDemo.ack>=s)return;if(observed!=s){observed=s;frames=0;since=System.currentTimeMillis();}if(mc.m_91265_()!=null||++frames<45||System.currentTimeMillis()-since<5000)return;Screenshot.m_92295_(mc.f_91069_,"lamp-lotus-017-"+s+".png",mc.m_91385_(),m->{});LampLotusDemo.ack=s;}
}
