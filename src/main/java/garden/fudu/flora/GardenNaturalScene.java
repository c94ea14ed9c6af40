/*
 * Captures the preview screenshots on the client for GardenNaturalCheck. Each frame, tick keeps
 * the view steady, with the window restored, clouds off and the player floating still. After a
 * render tick, rendered waits until the player is at the server's camera spot and the view has
 * settled, takes the screenshot for the current stage and writes that stage to ack so the server
 * can move to the next view.
 */
package garden.fudu.flora;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT) @Mod.EventBusSubscriber(modid="fudu_flora",value=Dist.CLIENT)
public final class GardenNaturalScene {
    /**
     * observed is the stage being timed, frames counts rendered frames since then, and readyAfter
     * is the earliest time a capture may happen.
     */
    private static int observed=-1; private static int frames; private static long readyAfter;
    /**
     * Does nothing once the current stage is acknowledged, so normal play resumes after the last
     * capture.
     */
    public static void tick(Minecraft minecraft){if(!Boolean.getBoolean("fudu.gardenNaturalPreview")||minecraft.f_91073_==null||minecraft.f_91074_==null)return;int currentStage=GardenNaturalCheck.stage;if(currentStage<0||currentStage>2||GardenNaturalCheck.ack>=currentStage)return;
        long window=minecraft.m_91268_().m_85439_();if(GLFW.glfwGetWindowAttrib(window,GLFW.GLFW_ICONIFIED)==GLFW.GLFW_TRUE)GLFW.glfwRestoreWindow(window);minecraft.f_91066_.f_92062_=true;minecraft.f_91066_.m_232050_().m_231514_(CloudStatus.OFF);minecraft.f_91066_.m_231837_().m_231514_(65);minecraft.f_91074_.m_150110_().f_35935_=true;minecraft.f_91074_.m_20242_(true);minecraft.f_91074_.m_20256_(Vec3.f_82478_);}
    @SubscribeEvent public static void rendered(TickEvent.RenderTickEvent event){if(!Boolean.getBoolean("fudu.gardenNaturalPreview")||event.phase!=TickEvent.Phase.END)return;
        // A new stage restarts the count and starts a 10-second wait.
        Minecraft minecraft=Minecraft.m_91087_();int currentStage=GardenNaturalCheck.stage;if(observed!=currentStage){observed=currentStage;frames=0;readyAfter=System.currentTimeMillis()+10000L;}
        // Waits until the client is in the camera dimension and within 2 blocks of the camera
        // point, since the squared distance must be at most 4.
        if(minecraft.f_91073_==null||minecraft.f_91074_==null||currentStage<0||currentStage>2||GardenNaturalCheck.ack>=currentStage||GardenNaturalCheck.cameraDimension==null||!minecraft.f_91073_.m_46472_().m_135782_().toString().equals(GardenNaturalCheck.cameraDimension)||minecraft.f_91074_.m_20182_().m_82531_(GardenNaturalCheck.cameraX,GardenNaturalCheck.cameraY,GardenNaturalCheck.cameraZ)>4)return;
        // An open screen or overlay restarts the whole wait, so it cannot appear in the image.
        if(minecraft.f_91080_!=null||minecraft.m_91265_()!=null){frames=0;readyAfter=System.currentTimeMillis()+10000L;return;}
        // Needs at least 100 frames and the 10 seconds, whichever takes longer. The file names
        // follow stage order.
        if(++frames<100||System.currentTimeMillis()<readyAfter)return;String[] names={"garden-natural-flower-forest.png","garden-natural-birch-forest.png","garden-natural-jungle.png"};
        Screenshot.m_92295_(minecraft.f_91069_,names[currentStage],minecraft.m_91385_(),message->{});System.out.println("FUDU_GARDEN_NATURAL_CAPTURE stage="+currentStage);GardenNaturalCheck.ack=currentStage;}}
