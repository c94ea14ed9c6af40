/*
 * A client render-tick hook that captures screenshots for the stages published by
 * WorldOptionsDemo, and only when the fudu.optionsPreview system property is true. When it first
 * sees a stage, it starts a timer, hides the GUI for stages below 3 and, at stage 3, opens a rule
 * editor on a copy of the server rules. After 11 seconds it saves a screenshot and writes the
 * stage to ack, so that stage is not captured again. At stage 3 it then closes the editor.
 */
package garden.fudu.flora;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.worldselection.EditGameRulesScreen;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class WorldOptionsScene {
  /**
   * -1 is below any stage that passes the stage >= 0 check, so the first stage always starts a
   * timer.
   */
  private static int observed = -1;
  private static long since;

  @SubscribeEvent
  public static void frame(TickEvent.RenderTickEvent event) {
    if (!Boolean.getBoolean("fudu.optionsPreview") || event.phase != TickEvent.Phase.END || WorldOptionsDemo.finished) return;
    Minecraft mc = Minecraft.m_91087_();
    int stage = WorldOptionsDemo.stage;
    // A stage at or below ack has already been captured, so nothing happens until WorldOptionsDemo
    // advances it.
    if (stage < 0 || mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91265_() != null || WorldOptionsDemo.ack >= stage) return;
    if (observed != stage) {
      observed = stage;
      since = System.currentTimeMillis();
      mc.f_91066_.f_92062_ = stage < 3;
      // Editing a copy keeps the preview from changing the live server rules.
      if (stage == 3) mc.m_91152_(new RulePreview(mc.m_91092_().m_129783_().m_46469_().m_46202_()));
    }
    if (System.currentTimeMillis() - since < 11000L) return;
    Screenshot.m_92295_(mc.f_91069_, "world-options-019-" + stage + ".png", mc.m_91385_(), m -> {});
    WorldOptionsDemo.ack = stage;
    if (stage == 3) mc.m_91152_(null);
    System.out.println("FUDU_019_CAPTURE stage=" + stage);
  }

  private static final class RulePreview extends EditGameRulesScreen {
    RulePreview(GameRules rules) {
      // The result callback does nothing.
      super(rules, result -> {});
    }

    @Override
    protected void m_7856_() {
      super.m_7856_();
      for (GuiEventListener child : m_6702_()) {
        if (child instanceof AbstractSelectionList<?> list) {
          for (int i = 0; i < list.m_6702_().size(); i++) {
            Object entry = list.m_6702_().get(i);
            // Collect the entry's label text from any list of formatted lines it holds
            StringBuilder text = new StringBuilder();
            // Walks up the superclasses because the list field may be declared on a parent of the
            // entry's class.
            for (Class<?> c = entry.getClass(); c != null; c = c.getSuperclass()) {
              for (Field field : c.getDeclaredFields()) {
                if (List.class.isAssignableFrom(field.getType())) {
                  try {
                    field.setAccessible(true);
                    Object value = field.get(entry);
                    if (value instanceof List<?> lines) {
                      for (Object line : lines) {
                        if (line instanceof FormattedCharSequence seq) {
                          seq.m_13731_((index, style, code) -> {
                            text.appendCodePoint(code);
                            return true;
                          });
                        }
                      }
                    }
                  } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException(ex);
                  }
                }
              }
            }
            if (text.toString().contains("fuduLeafFallSpeed")) {
              // Treats each row as 24 pixels and scrolls so the match sits one row below the top.
              // For example, i=5 gives 96, and i=0 is clamped to 0.
              list.m_93410_(Math.max(0, i * 24 - 24));
              System.out.println("FUDU_019_NATIVE_RULE_EDITOR entry=" + i + " native_validation=true");
              return;
            }
          }
        }
      }
      // Reached only when no entry's text contains the rule name, which makes opening the screen
      // fail.
      throw new IllegalStateException("Native rule editor does not list the leaf-speed option");
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float delta) {
      // Passing -100,-100 as the mouse position keeps any entry from drawing a hover state in the
      // screenshot.
      super.m_88315_(g, -100, -100, delta);
    }
  }
}
