/*
 * Runs a stepwise check in which each call with the server advances at most one step and returns
 * false while work remains. For each biome in GardenPlantHabitats.POOLS, it generates chunks in a
 * matching disposable dimension and verifies that the plants recorded in
 * NaturalGardenPlants.SAMPLES still stand there intact. All progress is kept in static fields, and
 * once done is set, every later call returns true at once. After all biomes pass, it writes
 * plant-natural-trace.json. Any exception instead sets failures to 1 and ends the run.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Scheduled proof that real noise-based biome decoration creates every category. */
public final class NaturalPlantCheck {
    /**
     * A fixed list, so the biome field can index it.
     */
    private static final List<String> BIOMES = List.copyOf(GardenPlantHabitats.POOLS.keySet());
    /**
     * Chunks are generated in an 8-wide grid starting at chunk (160, 160). The k-th chunk is (160
     * + k % 8, 160 + k / 8).
     */
    private static final int START = 160;
    private static int biome;
    private static int chunks;
    private static int failures;
    /**
     * -1 means chunks are still being generated; 40 down to 0 counts the waiting calls after the
     * sample chunks are forced.
     */
    private static int settling = -1;
    private static boolean done;
    private static final List<Map<String, Object>> results = new ArrayList<>();
    private static final List<Map<String, Object>> probes = new ArrayList<>();
    private static final Set<String> kinds = new HashSet<>();
    private static final Set<String> species = new HashSet<>();
    public static int failures() {
        return failures;
    }

    /**
     * Keeps samples from this dimension whose chunk lies in the part of the grid generated so far.
     * With generated 16, chunk (163, 161) gives index 1 * 8 + 3 = 11 and is kept, while chunk
     * (160, 162) gives 16 and is dropped.
     */
    private static boolean requested(NaturalGardenPlants.Sample sample, String dimension, int generated) {
        int x = Math.floorDiv(sample.pos().m_123341_(), 16) - START;
        int z = Math.floorDiv(sample.pos().m_123343_(), 16) - START;
        return sample.dimension().equals(dimension) && x >= 0 && x < 8 && z >= 0 && z * 8 + x < generated;
    }

    public static boolean check(MinecraftServer server) {
        if (done) return true;
        try {
            // All biomes have passed, but the run still fails unless all three plant kinds were
            // seen.
            if (biome >= BIOMES.size()) {
                if (kinds.size() != 3) {
                    throw new IllegalStateException("A natural plant category never generated: " + kinds);
                }
                Files.writeString(Path.of("plant-natural-trace.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(Map.of(
                                "biomes", results, "states", probes, "species_observed", species,
                                "kinds_observed", kinds,
                                "generation", "Registered feature through normal noise chunk decoration; no manually placed plants")));
                System.out.println("FUDU_PLANT_NATURAL_PASS biomes=" + BIOMES.size()
                        + " probes=" + probes.size() + " species_observed=" + species.size()
                        + " kinds=3");
                done = true;
                return true;
            }
            String name = BIOMES.get(biome);
            String dimension = "fudu_plant_natural:" + name + "_v2";
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension)));
            if (level == null) {
                throw new IllegalStateException("Missing disposable plant dimension " + name);
            }
            ((GameRules.IntegerValue) level.m_46469_().m_46170_(GameRules.f_46143_)).m_151489_(0, server);
            // During generation, each call loads exactly one more grid chunk.
            if (settling < 0) {
                level.m_6325_(START + (chunks % 8), START + (chunks / 8));
                chunks++;
            }
            // Inspection runs only after every 16th chunk. chunks does not change while settling,
            // so this test keeps passing through the countdown.
            if (chunks % 16 != 0) return false;
            int generated = chunks;
            List<NaturalGardenPlants.Sample> attempts = NaturalGardenPlants.SAMPLES.stream()
                    .filter(sample -> requested(sample, dimension, generated)).toList();
            // The first pass after a batch forces each sample's chunk and starts the 40-call wait.
            if (settling < 0) {
                for (NaturalGardenPlants.Sample sample : attempts) {
                    level.m_8602_(sample.pos().m_123341_() >> 4, sample.pos().m_123343_() >> 4, true);
                }
                settling = 40;
                return false;
            }
            // The post-decrement gives 40 more false returns before inspection, leaving settling
            // at 0.
            if (settling-- > 0) return false;
            // Samples whose block has since changed are not failures; they are counted as
            // replaced_by_later_decoration.
            List<NaturalGardenPlants.Sample> found = attempts.stream().filter(sample ->
                    level.m_8055_(sample.pos()).m_60713_(new GardenPlantHabitats.Entry(sample.species(),
                            GardenPlantHabitats.Kind.valueOf(sample.kind()), 1).block())).toList();
            // Forest and jungle may also not finish early without a CLIMBER.
            boolean needVine = (name.equals("forest") || name.equals("jungle"))
                    && found.stream().noneMatch(sample -> sample.kind().equals("CLIMBER"));
            // Reads as (plants found and no vine needed) or 64 chunks, so a biome is judged at 16,
            // 32, 48 or finally 64 chunks.
            if (!found.isEmpty() && !needVine || chunks >= 64) {
                if (found.isEmpty()) {
                    throw new IllegalStateException("No natural garden plant in " + name
                            + " after " + chunks + " chunks");
                }
                for (NaturalGardenPlants.Sample sample : found) {
                    BlockPos pos = sample.pos();
                    BlockState state = level.m_8055_(pos);
                    GardenPlantHabitats.Entry entry = new GardenPlantHabitats.Entry(sample.species(),
                            GardenPlantHabitats.Kind.valueOf(sample.kind()), 1);
                    // Each found plant must pass its state's survival check at its position.
                    if (!state.m_60710_(level, pos)) {
                        throw new IllegalStateException("Unsupported natural plant " + sample);
                    }
                    if (state.m_60734_() instanceof DoublePlantBlock && !level.m_8055_(pos.m_7494_())
                            .m_60713_(entry.block())) {
                        throw new IllegalStateException("Natural double plant lost upper half " + sample);
                    }
                    // Drops are computed with no block entity, no entity and an empty stack, and
                    // must include the entry block's item.
                    if (Block.m_49874_(state, level, pos, null, null, ItemStack.f_41583_)
                            .stream().noneMatch(drop -> drop.m_150930_(entry.block().m_5456_()))) {
                        throw new IllegalStateException("Natural plant lacks its survival drop " + sample);
                    }
                    // TreeMap sorts property names, so the trace output has a stable order.
                    Map<String, String> props = new TreeMap<>();
                    state.m_61148_().forEach((key, value) ->
                            props.put(key.m_61708_(), value.toString().toLowerCase(Locale.ROOT)));
                    probes.add(Map.of("dimension", dimension,
                            "pos", List.of(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                            "block", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(),
                            "properties", props, "species", sample.species(), "kind", sample.kind()));
                    kinds.add(sample.kind());
                    species.add(sample.species());
                }
                results.add(Map.of("biome", name, "chunks", chunks, "plants", found.size(),
                        "replaced_by_later_decoration", attempts.size() - found.size()));
                // Drops the chunk tickets taken for this biome's samples.
                for (NaturalGardenPlants.Sample sample : attempts) {
                    level.m_8602_(sample.pos().m_123341_() >> 4, sample.pos().m_123343_() >> 4, false);
                }
                System.out.println("FUDU_PLANT_BIOME_PASS biome=" + name + " chunks="
                        + chunks + " plants=" + found.size());
                // Resets the counters so the next call starts generating the next biome.
                biome++;
                chunks = 0;
                settling = -1;
                return false;
            }
            // Not finished, so generation resumes with the 17th, 33rd or 49th chunk.
            settling = -1;
            return false;
        } catch (Exception e) {
            done = true;
            failures = 1;
            System.out.println("FUDU_PLANT_NATURAL_FAIL " + e);
            return true;
        }
    }

}
