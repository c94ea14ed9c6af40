/*
 * Drives a screenshot sequence on client render ticks when the fudu.sidewalkPreview system
 * property is true. It reads SidewalkDemo.stage and writes SidewalkDemo.ack back once a stage's
 * image is saved. Each new stage gets one setup pass (language switches, opening the paving panel,
 * sending PavingNetwork actions), then a 5000 ms wait, checks for stages 5, 7 and 8, and a
 * capture. The static fields carry state between frames, and original holds the language in force
 * before setup, which is put back after stage 8.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/// Client-side screenshot capture for the sidewalk preview stages.
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class SidewalkScene {
  /**
   * Stage whose setup has already run; -1 means none yet, so the first non-negative stage always
   * triggers setup.
   */
  private static int observed = -1;
  private static long since;
  private static Language original;

  @SubscribeEvent public static void frame(TickEvent.RenderTickEvent event) {
    if (!Boolean.getBoolean("fudu.sidewalkPreview") || event.phase != TickEvent.Phase.END
        || SidewalkDemo.finished) return;
    var minecraft = Minecraft.m_91087_();
    // This runs before the stage checks, so a PauseScreen is dismissed on any qualifying frame
    // while f_91074_ is set, even when stage is still negative.
    if (minecraft.f_91074_ != null && minecraft.f_91080_ instanceof PauseScreen) minecraft.m_91152_(null);
    int stage = SidewalkDemo.stage;
    // ack >= stage means this stage was already captured, so frames return here until SidewalkDemo
    // moves stage past ack.
    if (stage < 0 || minecraft.f_91074_ == null || minecraft.f_91073_ == null
        || minecraft.m_91265_() != null || SidewalkDemo.ack >= stage) return;
    if (observed != stage) {
      observed = stage;
      since = System.currentTimeMillis();
      // f_92062_ is false only for stages 4 and 5, the stages that open and then check the paving
      // panel.
      minecraft.f_91066_.f_92062_ = stage < 4 || stage >= 6;
      if (original == null) original = Language.m_128107_();
      if (stage == 4) {
        Language.m_128114_(ClientLanguage.m_264420_(minecraft.m_91098_(),
          List.of("en_us", "zh_cn"), false));
        PavingClient.open(minecraft.f_91074_.m_21205_().m_41784_(),
          PavingTool.text("selected", 6, 4, 24));
      }
      if (stage == 5) {
        Language.m_128114_(ClientLanguage.m_264420_(minecraft.m_91098_(),
          List.of("en_us"), false));
        PavingNetwork.CHANNEL.sendToServer(new PavingNetwork.Action(0));
      }
      if (stage == 6) minecraft.m_91152_(null);
      if (stage == 7) PavingNetwork.CHANNEL.sendToServer(
        new PavingNetwork.Action(5));
      if (stage == 8) PavingNetwork.CHANNEL.sendToServer(
        new PavingNetwork.Action(8));
    }
    // Example: a stage first seen at since = 1000 is captured on the first frame at or after 6000.
    if (System.currentTimeMillis() - since < 5000) return;
    // Stage 5 passes only if the open screen is a PavingClient.Panel whose Pattern tag reads 1
    // after Action(0) was sent; otherwise the tick throws.
    if (stage == 5 && !(minecraft.f_91080_ instanceof PavingClient.Panel panel
        && panel.s.m_128451_("Pattern") == 1)) {
      throw new IllegalStateException("Paving GUI packet did not update mode");
    }
    if (stage == 7 || stage == 8) {
      minecraft.m_91152_(null);
      var state = minecraft.f_91073_.m_8055_(SidewalkDemo.P.m_7918_(0, -1, -6));
      if (stage == 7 && (!state.m_60713_(SidewalkTiles.BLOCKS.get("gray_white_terrazzo_paver_slab").get())
          || state.m_61143_(SlabBlock.f_56353_) != SlabType.TOP)
          || stage == 8 && !state.m_60713_(Blocks.f_50302_)) {
        throw new IllegalStateException("Native replace/upper slab/undo did not change the selected floor");
      }
    }
    Screenshot.m_92295_(minecraft.f_91069_, "sidewalk-020-" + stage + ".png",
      minecraft.m_91385_(), component -> {});
    SidewalkDemo.ack = stage;
    System.out.println("FUDU_SIDEWALK_CAPTURE stage=" + stage);
    if (stage == 8) Language.m_128114_(original);
  }
}
