/*
 * Runs a one-time server-side check, after 80 ticks, that the streetlights recorded in
 * streetlights-017-trace.json came back unchanged after a reload. For each recorded state it
 * compares the block entity at pos with the recorded style, step, root, identity and lit value. It
 * then looks up the catalog entry keyed by root and checks that entry's step and id. A mismatch,
 * fewer than 100 states, or a read or parse failure throws, and only a full pass sets finished and
 * prints the pass line.
 */
package garden.fudu.flora;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class StreetlightReloadCheck {
    public static boolean finished;
    public static volatile boolean distantReady;
    private static int ticks;

    public static void tick(MinecraftServer server) {
        // ticks grows on every call once the property is set, so the check first runs on the 80th
        // call.
        if (!Boolean.getBoolean("fudu.streetlightReload") || finished || ++ticks < 80) return;
        try {
            JsonObject trace = JsonParser.parseString(Files.readString(Path.of("streetlights-017-trace.json"))).getAsJsonObject();
            ServerLevel l = server.m_129783_();
            int count = 0;
            for (JsonElement value : trace.getAsJsonArray("states")) {
                JsonObject t = value.getAsJsonObject();
                JsonArray a = t.getAsJsonArray("pos");
                BlockPos p = new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
                JsonArray r = t.getAsJsonArray("root");
                BlockPos root = new BlockPos(r.get(0).getAsInt(), r.get(1).getAsInt(), r.get(2).getAsInt());
                l.m_46745_(p);
                // A missing block entity, or one of another type, fails the pattern match and
                // counts as a mismatch. identity is compared by its string form.
                if (!(l.m_7702_(p) instanceof StreetlightEntity e) || e.style != t.get("style").getAsInt()
                        || e.step != t.get("step").getAsInt() || !e.root.equals(root)
                        || !e.identity.toString().equals(t.get("identity").getAsString())
                        || e.m_58900_().m_61143_(StreetlightBlock.LIT) != t.get("lit").getAsBoolean()) {
                    throw new IllegalStateException("Saved streetlight mismatch: " + p);
                }
                // The catalog is looked up by the recorded root, not by p, and its entry must
                // agree with the block entity's step and identity.
                StreetlightCatalog.Entry entry = StreetlightCatalog.get(l).entries.get(root);
                if (entry == null || entry.step() != e.step || !entry.id().equals(e.identity)) {
                    throw new IllegalStateException("Saved distant metadata mismatch: " + root);
                }
                count++;
            }
            if (count < 100) throw new IllegalStateException("Insufficient saved streetlight sample");
            finished = true;
            System.out.println("FUDU_STREETLIGHT_RELOAD_PASS states=" + count + " angles=true identities=true native_light=true distant_catalog=true");
        } catch (Exception e) {
            // The mismatch exceptions thrown above are also caught here and wrapped, so every
            // failure carries this message with the detail as its cause.
            throw new IllegalStateException("Read-only streetlight reload check failed", e);
        }
    }
}
