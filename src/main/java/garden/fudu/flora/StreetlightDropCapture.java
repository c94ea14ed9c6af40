/*
 * Captures item entities that join a given server level between begin and end on the same thread,
 * cancelling their spawn so the caller receives them as a list instead. begin and end must be
 * paired on one thread, and nesting throws.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora")
public final class StreetlightDropCapture {
  private record Pending(ServerLevel level, List<ItemEntity> items) {
  }

  /**
   * Per thread, so a capture only sees spawns raised on the thread that began it.
   */
  private static final ThreadLocal<Pending> CURRENT = new ThreadLocal<>();

  static void begin(ServerLevel level) {
    if (CURRENT.get() != null) throw new IllegalStateException("Nested lamp replacement");
    CURRENT.set(new Pending(level, new ArrayList<>()));
  }

  static List<ItemEntity> end() {
    Pending pending = CURRENT.get();
    // Cleared before returning so the next begin does not see a nested capture.
    CURRENT.remove();
    return pending.items();
  }

  /**
   * Highest priority lets it cancel the item before listeners at lower priority handle it.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void itemSpawn(EntityJoinLevelEvent event) {
    Pending pending = CURRENT.get();
    if (pending == null || event.getLevel() != pending.level()
        || !(event.getEntity() instanceof ItemEntity item)) return;
    pending.items().add(item);
    event.setCanceled(true);
  }
}
