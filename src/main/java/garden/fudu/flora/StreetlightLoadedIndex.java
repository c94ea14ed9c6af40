/*
 * Keeps a client-side index of root streetlight entities for one level at a time, keyed by
 * position. Tracking an entity from a different level drops every entry from the previous one,
 * unloading the current level clears the index, and roots() hands out a copy so callers can
 * iterate while entries change.
 */
package garden.fudu.flora;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora")
public final class StreetlightLoadedIndex {
    private static Level current;
    private static final Map<BlockPos, StreetlightEntity> roots = new LinkedHashMap<>();

    public static void track(StreetlightEntity e) {
        Level l = e.m_58904_();
        // Entities with no level, or in a level without the f_46443_ flag set, are never indexed.
        if (l == null || !l.f_46443_) return;
        if (current != l) { roots.clear(); current = l; }
        // Both remove and put are tied to this exact entity, so calling track again after the
        // entity changes refreshes its entry: it is re-added only while it passes both checks.
        roots.remove(e.m_58899_(), e);
        if (!e.m_58901_() && e.isRoot()) roots.put(e.m_58899_(), e);
    }

    public static void remove(StreetlightEntity e) {
        // Entities from any other level are ignored, since their entries were already dropped.
        if (e.m_58904_() == current) roots.remove(e.m_58899_(), e);
    }

    public static Collection<StreetlightEntity> roots(Level l) {
        return l == current ? List.copyOf(roots.values()) : List.of();
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() == current) { roots.clear(); current = null; }
    }
}
