/*
 * Once the packaged-world tests are done and the fudu.axiomReload system property is set, checks a
 * reloaded world against two JSON scene traces read from relative paths. check compares every
 * recorded cell with the live block entity, its lit state and the catalog. tick marks the run
 * finished only after both scenes pass, and any failure is rethrown from tick as an
 * IllegalStateException.
 */
package garden.fudu.flora;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;

public final class StreetlightCopyReloadCheck {
	/**
	 * Set only after both scenes pass, so a completed run is not repeated on later ticks.
	 */
	public static boolean finished;

	public static void tick(MinecraftServer server) {
		if(!Boolean.getBoolean("fudu.axiomReload") || finished || !PackagedWorldCheck.testsFinished()) return;
		try {
			int original = check(server, "streetlights-017-trace.json", false);
			int copied = check(server, "axiom-streetlights-017-trace.json", true);
			finished = true;
			System.out.println("FUDU_AXIOM_RELOAD_PASS copied_scene_cells=" + copied + " previous_cells=" + original + " identities=true angles=true block_light=true distant_catalog=true");
		} catch(Exception exception) {
			throw new IllegalStateException("Copied streetlight reload failed", exception);
		}
	}

	private static int check(MinecraftServer server, String sceneFile, boolean copy) throws Exception {
		JsonObject scene = JsonParser.parseString(Files.readString(Path.of(sceneFile))).getAsJsonObject();
		ServerLevel level = server.m_129783_();
		int cells = 0;
		Set<BlockPos> copiedRoots = new HashSet<>();
		for(JsonElement value : scene.getAsJsonArray("states")) {
			JsonObject expected = value.getAsJsonObject();
			JsonArray positionArray = expected.getAsJsonArray("pos");
			BlockPos position = new BlockPos(positionArray.get(0).getAsInt(), positionArray.get(1).getAsInt(), positionArray.get(2).getAsInt());
			JsonArray rootArray = expected.getAsJsonArray("root");
			BlockPos root = new BlockPos(rootArray.get(0).getAsInt(), rootArray.get(1).getAsInt(), rootArray.get(2).getAsInt());
			// Make sure the chunk holding this cell is loaded before inspecting it.
			level.m_46745_(position);
			// A cell fails if it is not a streetlight entity, if its style, step, root or identity
			// string differs, or if it still carries the imported flag.
			if(!(level.m_7702_(position) instanceof StreetlightEntity entity)
					|| entity.style != expected.get("style").getAsInt()
					|| entity.step != expected.get("step").getAsInt()
					|| !entity.root.equals(root)
					|| !entity.identity.toString().equals(expected.get("identity").getAsString())
					|| entity.imported) {
				throw new IllegalStateException("Saved identity/pose mismatch: " + position);
			}
			StreetlightGeometry.Cell cell = StreetlightGeometry.plan(entity.style, entity.step).cells().get(position.m_121996_(root));
			// The expected lit value is the plan's luminous flag for the cell's offset from its
			// root, taken as is, with no daylight mode applied.
			if(cell == null || entity.m_58900_().m_61143_(StreetlightBlock.LIT) != cell.luminous()) throw new IllegalStateException("Copied native light state mismatch: " + position);
			StreetlightCatalog.Entry catalog = StreetlightCatalog.get(level).entries.get(root);
			if(catalog == null || catalog.step() != entity.step || !catalog.id().equals(entity.identity)) throw new IllegalStateException("Copied distant metadata mismatch: " + root);
			copiedRoots.add(root);
			cells++;
		}
		if(copy) {
			// The copied scene must hold exactly 23 lamps and 610 cells, and the block light two
			// blocks from each root must be at least 6.
			if(copiedRoots.size() != 23 || cells != 610) throw new IllegalStateException("Incomplete Axiom scene save");
			for(BlockPos root : copiedRoots) if(level.m_45517_(LightLayer.BLOCK, root.m_122030_(2)) < 6) throw new IllegalStateException("Copied streetlight does not illuminate ground: " + root);
		}
		if(cells < 100) throw new IllegalStateException("Insufficient reload sample");
		return cells;
	}
}
