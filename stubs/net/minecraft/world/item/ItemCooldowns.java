// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ItemCooldowns): a player's item cooldowns, counted in the player's own ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> until = new HashMap<>();

    /** addCooldown */
    public void m_41524_(Item item, int ticks) { until.put(item, ticks); }
    public boolean isOnCooldown(Item item) { return until.getOrDefault(item, 0) > 0; }
    public void tick() { until.replaceAll((item, ticks) -> ticks - 1); until.values().removeIf(ticks -> ticks <= 0); }
}
