/*
 * On the client, with the fudu.stonePreview property set, captures one screenshot for each stage
 * of ScholarStoneDemo from 0 to 6. For each new stage above ack it hides the GUI, turns clouds off
 * and waits 140 ticks, then saves the image and writes the stage to ack so that stage is captured
 * only once.
 */
package garden.fudu.flora;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ScholarStoneScene {
    private static int observed = -1;
    private static int frames;

    public static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("fudu.stonePreview") || mc.f_91073_ == null || mc.f_91074_ == null) return;
        int s = ScholarStoneDemo.stage;
        if (s < 0 || s > 6 || ScholarStoneDemo.ack >= s) return;
        // When the stage changes the counter restarts, so the capture fires on the 140th tick of
        // that stage.
        if (observed != s) { observed = s; frames = 0; }
        mc.m_91152_(null);
        mc.f_91066_.f_92062_ = true;
        mc.f_91066_.m_232050_().m_231514_(CloudStatus.OFF);
        mc.f_91066_.m_231837_().m_231514_(55);
        // let the scene settle for a while before capturing it
        if (++frames < 140) return;
        // The seven names line up with stages 0 to 6, the range checked above.
        String[] names = {"scholar-stones-single.png", "scholar-stones-pairs.png", "scholar-stones-triples.png",
                "scholar-stones-four.png", "scholar-stones-close.png", "scholar-stones-hole.png", "scholar-stones-back.png"};
        Screenshot.m_92295_(mc.f_91069_, names[s], mc.m_91385_(), message -> {});
        System.out.println("FUDU_STONE_WORLD_CAPTURE stage=" + s);
        ScholarStoneDemo.ack = s;
    }
}
