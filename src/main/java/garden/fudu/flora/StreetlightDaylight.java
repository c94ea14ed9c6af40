/*
 * Drives the lit state of streetlight cells from the LandscapeLights mode of the root. schedule
 * and sync keep a block tick pending at the root. sync rewrites LIT on luminous cells only when
 * the enabled result changes or lastEnabled was cleared, which mode and the repair code both do to
 * force a full rewrite.
 */
package garden.fudu.flora;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class StreetlightDaylight {
	public static boolean enabled(Level level, StreetlightEntity root) {
		return LandscapeLights.enabled(level, root.m_58900_().m_61143_(LandscapeLights.MODE));
	}

	public static void schedule(StreetlightEntity root) {
		if(!root.isRoot() || !(root.m_58904_() instanceof ServerLevel level)) return;
		// This runs only if no tick is pending for this block at the root. The delay is 1 plus
		// floorMod of the root's packed long by 20, so it stays within 1 to 20 ticks even for
		// negative longs; a long of 45 waits 6 ticks.
		if(!level.m_183326_().m_183582_(root.root, root.m_58900_().m_60734_())) {
			// Spread the first tick of each lamp over a second by its position.
			level.m_186460_(root.root, root.m_58900_().m_60734_(), 1 + Math.floorMod(root.root.m_121878_(), 20));
		}
	}

	public static void sync(ServerLevel level, StreetlightEntity root) {
		if(!root.isRoot()) return;
		boolean enabled = enabled(level, root);
		if(root.lastEnabled == null || root.lastEnabled != enabled) {
			StreetlightGeometry.Plan plan = StreetlightGeometry.plan(root.style, root.step);
			for(Map.Entry<BlockPos, StreetlightGeometry.Cell> entry : plan.cells().entrySet()) {
				if(!entry.getValue().luminous()) continue;
				BlockPos pos = root.root.m_121955_(entry.getKey());
				// Only loaded cells that still hold this root and identity are switched, so cells
				// owned by another lamp are left alone.
				if(!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof StreetlightEntity part) || !part.identity.equals(root.identity) || !part.root.equals(root.root)) continue;
				BlockState current = level.m_8055_(pos);
				if(current.m_61143_(StreetlightBlock.LIT) != enabled) {
					level.m_7731_(pos, current.m_61124_(StreetlightBlock.LIT, enabled), 3);
				}
			}
			root.lastEnabled = enabled;
		}
		if(!level.m_183326_().m_183582_(root.root, root.m_58900_().m_60734_())) {
			// Keeps a check running every 20 ticks unless a tick is already pending.
			level.m_186460_(root.root, root.m_58900_().m_60734_(), 20);
		}
	}

	public static void mode(ServerLevel level, StreetlightEntity root, LandscapeLights.Mode mode) {
		for(BlockPos offset : StreetlightGeometry.plan(root.style, root.step).cells().keySet()) {
			BlockPos pos = root.root.m_121955_(offset);
			if(!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof StreetlightEntity part) || !part.identity.equals(root.identity) || !part.root.equals(root.root)) continue;
			BlockState current = level.m_8055_(pos);
			level.m_7731_(pos, current.m_61124_(LandscapeLights.MODE, mode), 3);
		}
		root.lastEnabled = null;
		sync(level, root);
	}
}
