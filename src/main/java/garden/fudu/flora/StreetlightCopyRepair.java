/*
 * Rebinds streetlight cells whose NBT was copied to a new place. queue marks the root as pending
 * repair and schedules a block tick there in five ticks. reconcile checks every cell of the root's
 * plan before changing anything. It then clears obsolete base parts, gives an imported copy a
 * fresh identity and revision, refreshes lit and mode states, lighting and the catalog, and
 * resyncs daylight.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class StreetlightCopyRepair {
	public static void queue(ServerLevel level, StreetlightEntity entity) {
		if(StreetlightStructure.mutating()) return;
		if(entity.isRoot()) {
			entity.repairPending = true;
			entity.lastEnabled = null;
			level.m_186460_(entity.m_58899_(), entity.m_58900_().m_60734_(), 5);
		} else if(level.m_46805_(entity.root) && level.m_7702_(entity.root) instanceof StreetlightEntity root && root.isRoot()) {
			root.repairPending = true;
			root.lastEnabled = null;
			level.m_186460_(entity.root, root.m_58900_().m_60734_(), 5);
		}
	}

	public static boolean reconcile(ServerLevel level, StreetlightEntity root) {
		if(!root.isRoot() || StreetlightStructure.mutating()) return false;
		StreetlightGeometry.Plan plan = StreetlightGeometry.plan(root.style, root.step);
		ArrayList<StreetlightEntity> parts = new ArrayList<>();
		for(BlockPos offset : plan.cells().keySet()) {
			BlockPos pos = root.root.m_121955_(offset);
			// Any unloaded, missing or mismatched cell returns false before a single block is
			// written, so a partial selection stays as pasted.
			if(!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof StreetlightEntity part) || part.style != root.style || part.step != root.step) return false;
			if(offset.equals(BlockPos.f_121853_)) {
				if(part != root) return false;
			} else {
				if(((StreetlightBlock)part.m_58900_().m_60734_()).style >= 0) return false;
				boolean reassigned = part.root.equals(root.root) && part.identity.equals(root.identity);
				// A part may still name the root and identity its copy was saved from, but that is
				// accepted only when the root is flagged imported.
				boolean imported = root.imported && part.root.equals(root.savedRoot) && part.identity.equals(root.savedIdentity);
				if(!reassigned && !imported) return false;
				// A cell pointing at another root is refused while its position still resolves to
				// a live owner.
				if(!part.root.equals(root.root) && StreetlightStructure.owner(level, pos) != null) return false;
			}
			parts.add(part);
		}
		for(BlockPos stegosaurus : StreetlightStructure.obsoleteCityBaseParts(level, root.root, root.identity, root.style)) {
			level.m_7731_(stegosaurus, Blocks.f_50016_.m_49966_(), 3);
		}
		// An imported copy gets an identity of its own.
		if(root.imported) {
			UUID newIdentity = UUID.randomUUID();
			int revision = root.revision + 1;
			for(StreetlightEntity part : parts) part.configure(root.root, root.style, root.step, newIdentity, revision);
		}
		for(StreetlightEntity part : parts) {
			BlockPos pos = part.m_58899_();
			BlockState current = level.m_8055_(pos);
			// A cell is lit only when the plan marks it luminous and the root's mode is enabled
			// now. Its mode is copied from the root's state.
			boolean luminous = plan.cells().get(pos.m_121996_(root.root)).luminous() && StreetlightDaylight.enabled(level, root);
			BlockState desired = current.m_61124_(StreetlightBlock.LIT, luminous).m_61124_(LandscapeLights.MODE, root.m_58900_().m_61143_(LandscapeLights.MODE));
			if(!current.equals(desired)) level.m_7731_(pos, desired, 3);
			level.m_7726_().m_7827_().m_7174_(pos);
		}
		StreetlightCatalog.Entry entry = StreetlightCatalog.get(level).entries.get(root.root);
		if(entry == null || entry.style() != root.style || entry.step() != root.step || !entry.id().equals(root.identity)) {
			StreetlightCatalog.put(level, root.root, root.style, root.step, root.identity);
		}
		root.lastEnabled = null;
		StreetlightDaylight.sync(level, root);
		return true;
	}
}
