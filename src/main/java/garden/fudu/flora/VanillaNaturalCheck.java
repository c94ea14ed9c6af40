/*
 * Runs a step-by-step worldgen check over nine test levels, one per listed biome, to confirm that
 * tree replacement produced trees there. Each call loads one more chunk of a 4-wide grid for the
 * current biome. Once at least four chunks are loaded and the VanillaTrees.WORLDGEN counter has
 * risen since that biome began, it scans the loaded chunks for logs and leaves, records a result
 * line and moves to the next biome. All progress lives in static fields, so the caller must keep
 * calling check until it returns true.
 */
package garden.fudu.flora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.registries.ForgeRegistries;

final class VanillaNaturalCheck {
    private static final String[] BIOMES = {
            "forest",
            "birch_forest",
            "taiga",
            "old_growth_spruce_taiga",
            "jungle",
            "savanna",
            "dark_forest",
            "mangrove_swamp",
            "cherry_grove"
    };
    /**
     * Chunk coordinate of the grid's corner on both axes. Chunk index i sits at x = 168 + i % 4, z
     * = 168 + i / 4, so i = 5 gives (169, 169).
     */
    private static final int START = 168;
    /**
     * Index into BIOMES of the level being checked.
     */
    private static int biome;
    /**
     * Chunks loaded so far for the current biome; reset to 0 when the biome passes.
     */
    private static int chunk;
    /**
     * Counter value read when the current biome's first chunk was loaded.
     */
    private static int started;
    /**
     * Set to 1 once any step throws.
     */
    private static int failures;
    private static boolean done;
    /**
     * One line per passed biome, written out together at the end.
     */
    private static final List<String> results = new ArrayList<>();

    static int failures() {
        return failures;
    }

    static boolean check(final MinecraftServer server) {
        // Once done, every later call returns true without doing any work, whether the run passed
        // or failed.
        if (done) return true;
        try {
            final String name = BIOMES[biome];
            final ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation("fudu_vanilla_test", name)));
            // The level key is the biome name under the fudu_vanilla_test namespace; a missing
            // level fails the whole run.
            if (level == null) throw new IllegalStateException("Missing private biome: " + name);
            // The snapshot is taken at the first chunk, so only trees generated for this biome are
            // counted.
            if (chunk == 0) started = VanillaTrees.WORLDGEN.get();
            final int x = START + chunk % 4;
            final int z = START + chunk / 4;
            // Loading the chunk forces its generation, which is what can raise the counter.
            level.m_6325_(x, z);
            chunk++;
            System.out.println("FUDU_VANILLA_NATURAL chunk " + name + " " + chunk);
            // At least four chunks are loaded before a biome is judged.
            if (chunk < 4) return false;
            final int generated = VanillaTrees.WORLDGEN.get() - started;
            // With no replacements yet, loading continues up to 16 chunks; reaching 16 with none
            // is a failure.
            if (generated == 0 && chunk < 16) return false;
            if (generated == 0) throw new IllegalStateException("No replacement trees generated in " + name);

            int logs = 0;
            int leaves = 0;
            BlockPos probe = null;
            BlockState probeState = null;

            // Rescans every chunk loaded for this biome across the full build height.
            for (int i = 0; i < chunk; i++) {
                final LevelChunk levelChunk = level.m_6325_(START + i % 4, START + i / 4);
                for (int lx = 0; lx < 16; lx++) {
                    for (int lz = 0; lz < 16; lz++) {
                        for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
                            final BlockPos pos = new BlockPos((START + i % 4) * 16 + lx, y,
                                    (START + i / 4) * 16 + lz);
                            final BlockState state = levelChunk.m_8055_(pos);
                            if (state.m_204336_(BlockTags.f_13106_)) logs++;
                            if (state.m_60734_() instanceof LeavesBlock) {
                                leaves++;
                                // Keeps the last leaves block met in scan order: the highest one
                                // in the last column, by scan order, that has any leaves.
                                probe = pos;
                                probeState = state;
                            }
                        }
                    }
                }
            }

            // Both counts must be non-zero, which also ensures probe and probeState are set below.
            if (logs == 0 || leaves == 0) throw new IllegalStateException("Missing tree blocks in " + name);
            final var id = ForgeRegistries.BLOCKS.getKey(probeState.m_60734_());
            results.add(name + " chunks=" + chunk + " replacements=" + generated + " logs=" + logs +
                    " leaves=" + leaves + " probe=" + probe.m_123341_() + "," + probe.m_123342_() +
                    "," + probe.m_123343_() + "," + id);
            System.out.println("FUDU_VANILLA_NATURAL_PASS " + results.get(results.size() - 1));
            // Resetting chunk makes the next call take a fresh counter snapshot for the next
            // biome.
            chunk = 0;
            if (++biome < BIOMES.length) return false;
            // Written only after the last biome passes.
            Files.write(Path.of("vanilla-natural-result.txt"), results);
            done = true;
        } catch (Exception error) {
            // Any error, including the checks thrown above, ends the run with failures at 1 and no
            // result file written.
            failures = 1;
            done = true;
            System.out.println("FUDU_VANILLA_NATURAL_FAIL " + error);
        }
        return done;
    }
}
