/*
 * Maps biome names to weighted pools of flowers, shrubs and climbers, and picks species from them.
 * A static block fills POOLS once through add, which parses "species:weight" strings into Entry
 * records. choose draws one entry by weight. shortFlower draws from four low flowers, boosted by
 * the biome's own weights. Entry.block resolves a species name through registries held elsewhere,
 * so those must be filled before it is called.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;

public final class GardenPlantHabitats {
    public enum Kind { FLOWER, SHRUB, CLIMBER }
    /**
     * kind decides which registry block looks in; SHRUB tries FuduFlora.PLANTS first and falls
     * back to GardenExpansion.BUSHES when the name is absent there.
     */
    public record Entry(String species, Kind kind, int weight) {
        public Block block() {
            return switch (kind) {
                case FLOWER -> FuduFlora.FLOWERS.get(species).get();
                case SHRUB -> FuduFlora.PLANTS.containsKey(species) ? FuduFlora.PLANTS.get(species).plant().get() : GardenExpansion.BUSHES.get(species).get();
                case CLIMBER -> GardenExpansion.VINES.get(species).get();
            };
        }
    }

    /** Flowers that shortFlower picks from. */
    public static final Set<String> SHORT_FLOWERS = Set.of("peace_lily", "cyclamen", "purple_iris", "blue_iris");

    /**
     * Keyed by biome name in insertion order; biomes listed together share one unmodifiable copy
     * of the same entries.
     */
    public static final Map<String, List<Entry>> POOLS = new LinkedHashMap<>();
    static {
        // Each call passes flower, shrub and climber strings in that order; an empty string leaves
        // that kind out of the pool.
        add(new String[]{"plains", "sunflower_plains"},
                "carnation:3 purple_marigold:2 white_marigold:2 yellow_marigold:2 daylily:3 purple_iris:1 blue_iris:1",
                "", "");
        add(new String[]{"meadow"}, "carnation:4 daylily:2 purple_iris:3 blue_iris:3", "", "");
        add(new String[]{"forest"}, "cyclamen:4",
                "loropetalum:3 pittosporum:2 privet:3 blue_hydrangea:2 pink_hydrangea:2 white_hydrangea:2",
                "wisteria:3 climbing_rose:3 trumpet_vine:1");
        add(new String[]{"flower_forest"}, "carnation:2 cyclamen:2 purple_marigold:1 white_marigold:1 yellow_marigold:1 daylily:2 purple_iris:2 blue_iris:2",
                "loropetalum:2 pittosporum:1 privet:1 blue_hydrangea:1 pink_hydrangea:1 white_hydrangea:1",
                "wisteria:2 climbing_rose:2");
        add(new String[]{"birch_forest", "old_growth_birch_forest"}, "cyclamen:4", "privet:2 blue_hydrangea:2 pink_hydrangea:2 white_hydrangea:2", "wisteria:1 climbing_rose:2");
        add(new String[]{"dark_forest"}, "cyclamen:4", "privet:2 blue_hydrangea:2 pink_hydrangea:2 white_hydrangea:2", "climbing_rose:1");
        add(new String[]{"cherry_grove"}, "cyclamen:3 purple_iris:1 blue_iris:1",
                "loropetalum:2 blue_hydrangea:2 pink_hydrangea:2 white_hydrangea:2", "wisteria:3 climbing_rose:2");
        add(new String[]{"jungle", "sparse_jungle", "bamboo_jungle"}, "peace_lily:4 moth_orchid:3 clivia:3",
                "duranta:2 fagraea:2 weeping_fig:2 gardenia:3 pittosporum:1", "trumpet_vine:3");
        add(new String[]{"savanna"}, "purple_marigold:2 white_marigold:2 yellow_marigold:2", "duranta:4", "trumpet_vine:2");
        add(new String[]{"river"}, "purple_iris:4 blue_iris:4 daylily:2", "", "");
        add(new String[]{"swamp"}, "purple_iris:4 blue_iris:4", "gardenia:1", "trumpet_vine:2");
    }

    private static void add(String[] biomes, String flowers, String shrubs, String climbers) {
        List<Entry> list = new ArrayList<>();
        // Splitting an empty string yields one empty token, which the isEmpty check skips. The
        // array index doubles as the Kind ordinal, so the enum order FLOWER, SHRUB, CLIMBER must
        // match these three strings.
        String[][] parts = {flowers.split(" "), shrubs.split(" "), climbers.split(" ")};
        for (int kind = 0; kind < parts.length; kind++) for (String token : parts[kind]) {
            if (token.isEmpty()) continue;
            String[] pair = token.split(":");
            list.add(new Entry(pair[0], Kind.values()[kind], Integer.parseInt(pair[1])));
        }
        // A later add naming the same biome replaces its pool.
        for (String biome : biomes) POOLS.put(biome, List.copyOf(list));
    }

    /**
     * Returns null for a biome without a pool. The loop subtracts weights in list order until the
     * roll goes negative: with weights 3 and 2, a roll of 4 leaves 1, then -1, returning the
     * second entry. The throw is reached only if the roll is not below the summed weight.
     */
    public static Entry choose(String biome, RandomSource random) {
        List<Entry> pool = POOLS.get(biome);
        if (pool == null) return null;
        int rolled = random.m_188503_(pool.stream().mapToInt(Entry::weight).sum());
        for (Entry entry : pool) if ((rolled -= entry.weight()) < 0) return entry;
        throw new AssertionError();
    }

    public static String shortFlower(String biome, RandomSource random) {
        // Each of the four short flowers starts with one slot, so unknown biomes still get an even
        // pick, and matching flower entries add twice their weight. For river, both irises add 8,
        // giving 20 slots, 9 of them purple_iris; daylily is not in SHORT_FLOWERS and adds none.
        List<String> candidates = new ArrayList<>(List.of("peace_lily", "cyclamen", "purple_iris", "blue_iris"));
        for (Entry entry : POOLS.getOrDefault(biome, List.of()))
            if (entry.kind() == Kind.FLOWER && SHORT_FLOWERS.contains(entry.species()))
                for (int i = 0; i < entry.weight() * 2; i++) candidates.add(entry.species());
        return candidates.get(random.m_188503_(candidates.size()));
    }
}
