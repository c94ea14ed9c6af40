/*
 * Loads the collision data from a JSON resource once, when the class is first used, and fails with
 * IllegalStateException if it is missing. get builds a shape as the union of the boxes listed
 * under kind, localMask, verticalMask and half, turns them a quarter at a time, and caches the
 * result under a key that also includes the turn count.
 */
package garden.fudu.flora;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ScholarStoneShapes {
    private static final JsonObject DATA = read();
    private static final Map<String, VoxelShape> CACHE = new ConcurrentHashMap<>();

    private static JsonObject read() {
        InputStream stream = ScholarStoneShapes.class.getResourceAsStream("/assets/fudu_flora/scholar_stone_shapes.json");
        if (stream == null) throw new IllegalStateException("Missing scholar stone collision data");
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Each data key must exist, because getAsJsonArray gives no boxes for a missing key and the
     * loop then cannot run; computeIfAbsent lets concurrent callers share one built shape.
     */
    public static VoxelShape get(String kind, int localMask, int verticalMask, int half, int turns) {
        String key = kind + ":" + localMask + ":" + verticalMask + ":" + half + ":" + turns;
        return CACHE.computeIfAbsent(key, k -> {
            VoxelShape shape = Shapes.m_83040_();
            for (JsonElement entry : DATA.getAsJsonArray(kind + ":" + localMask + ":" + verticalMask + ":" + half)) {
                JsonArray a = entry.getAsJsonArray();
                double x = a.get(0).getAsDouble(), y = a.get(1).getAsDouble(), z = a.get(2).getAsDouble();
                double X = a.get(3).getAsDouble(), Y = a.get(4).getAsDouble(), Z = a.get(5).getAsDouble();
                // turn the box a quarter around the vertical axis of the block
                for (int turn = 0; turn < turns; turn++) {
                    // Maps (x, z) to (16 − z, x), taking the new minimum from the old maximum so
                    // min stays below max; for example, x 0–4 and z 2–6 become x 10–14 and z 0–4.
                    // Four turns bring the box back to where it started.
                    double nx = 16D - Z, nX = 16D - z;
                    z = x; Z = X; x = nx; X = nX;
                }
                shape = Shapes.m_83110_(shape, Block.m_49796_(x, y, z, X, Y, Z));
            }
            return shape.m_83296_();
        });
    }
}
