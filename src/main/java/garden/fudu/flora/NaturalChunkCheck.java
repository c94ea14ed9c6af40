/*
 * Drives a staged test of natural world generation in a dedicated test dimension. Each call loads
 * one more chunk of an eight-wide grid, and every sixteenth call rescans all loaded chunks for
 * Ruozhu clumps and vanilla bamboo, checking each clump's root block entity and stem heights.
 * Static counters carry progress between calls. A PASS or FAIL line is written to
 * natural-world-result.txt, after which every call returns true at once.
 */
package garden.fudu.flora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class NaturalChunkCheck {
    /**
     * generated is both the count of loaded chunks and the grid index of the next one; failures
     * becomes 1 on any exception; done stops all further work.
     */
    private static int generated, failures; private static boolean done;
    public static int failures() { return failures; }
    // Generates one chunk per call and scans every 16th call; returns true once a result has been written.
    public static boolean check(MinecraftServer server) {
        if (done) return true;
        try {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("fudu_natural", "bamboo_jungle"));
            // A missing dimension throws here, which the catch below records as a failure.
            ServerLevel level = server.m_129880_(key); if (level == null) throw new IllegalStateException("Missing private natural-generation test dimension");
            // The index maps to x = index % 8 and z = index / 8, so indices 0 to 7 fill row z = 0.
            // For example, generated 10 loads chunk (2,1).
            int x = generated % 8, z = generated / 8; level.m_6325_(x, z); generated++;
            System.out.println("FUDU_NATURAL_CHUNK full " + x + "," + z + " (" + generated + ")");
            // Scans happen only after every sixteenth load, that is two full rows; other calls
            // return false so the caller keeps calling.
            if (generated % 16 != 0) return false;
            int roots = 0, segments = 0, vanilla = 0; Set<Integer> masks = new HashSet<>();
            // Every loaded chunk is rescanned, not only the new sixteen, so the counts are running
            // totals.
            for (int index = 0; index < generated; index++) {
                LevelChunk chunk = level.m_6325_(index % 8, index / 8);
                for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
                    // World x is chunk x * 16 + lx; index 10 with lx 3 gives x = 35.
                    BlockPos pos = new BlockPos(index % 8 * 16 + lx, y, index / 8 * 16 + lz); BlockState state = chunk.m_8055_(pos);
                    if (state.m_60713_(Blocks.f_50571_)) vanilla++;
                    if (!state.m_60713_(BambooContent.RUOZHU.get())) continue; segments++;
                    // A Ruozhu block counts as a clump root only if the block below is not Ruozhu,
                    // so each column is counted once, at its base.
                    if (chunk.m_8055_(pos.m_7495_()).m_60713_(BambooContent.RUOZHU.get())) continue; roots++;
                    int mask = state.m_61143_(RuozhuBlock.STEMS);
                    masks.add(mask);
                    if (!(level.m_7702_(pos) instanceof RuozhuRoot root)) throw new IllegalStateException("Missing natural root entity at " + pos);
                    // STEMS is read as a four-bit mask with one bit per slot; mask 5 checks slots
                    // 0 and 2. Each root's cap must lie in 6..12, and the measured height must be
                    // at least 6 and not above that cap.
                    for (int slot = 0; slot < 4; slot++) if ((mask & 1 << slot) != 0) {
                        int height = ((RuozhuBlock) BambooContent.RUOZHU.get()).stemHeight(level, pos, slot);
                        if (root.limits[slot] < 6 || root.limits[slot] > 12 || height < 6 || height > root.limits[slot])
                            throw new IllegalStateException("Invalid natural height/cap at " + pos + " slot " + slot);
                    }
                }
            }
            // With no clumps yet, scanning continues until 64 chunks (eight rows) are loaded; at
            // 64 with none found, the next line throws.
            if (roots == 0 && generated < 64) return false;
            if (roots == 0 || vanilla == 0) throw new IllegalStateException("No natural Ruozhu or vanilla bamboo: " + roots + "/" + vanilla);
            String result = "Natural chunk generation PASS; chunks=" + generated + "; clumps=" + roots + "; segments=" + segments + "; vanilla bamboo=" + vanilla + "; quadrant patterns=" + masks.size() + "\n";
            Files.writeString(Path.of("natural-world-result.txt"), result); System.out.println("FUDU_NATURAL " + result); done = true;
        } catch (Exception error) { failures = 1; done = true; String result = "Natural chunk generation FAIL: " + error + "\n"; try { Files.writeString(Path.of("natural-world-result.txt"), result); } catch (Exception ignored) {} System.out.println("FUDU_NATURAL " + result); }
        // Returns true once a PASS or FAIL result has been written.
        return done;
    }
}
