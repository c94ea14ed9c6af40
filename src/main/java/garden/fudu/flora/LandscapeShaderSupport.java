/*
 * When the name of the active Iris shader pack contains euphoria, returns a copy of a
 * block-state-to-material-id map. The copy adds every lit state of the landscape and nightscape
 * fixtures without overriding entries already present. Iris is reached only through reflection, so
 * a missing class or method leaves the input map unchanged.
 */
package garden.fudu.flora;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Locale;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.RegistryObject;

/** Adds shader material ids for lit landscape and nightscape fixtures when an Euphoria pack is active in Iris. */
public final class LandscapeShaderSupport {

    /**
     * A null map gives null; without a matching pack, the original object itself is returned
     * rather than a copy.
     */
    public static Object2IntMap<BlockState> extend(Object2IntMap<BlockState> original) {
        if (original == null) return null;
        if (Boolean.getBoolean("fudu.optionsPreview"))
            System.out.println("FUDU_019_SHADER_HOOK map_size=" + original.size());
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            String pack = (String) iris.getMethod("getCurrentPackName").invoke(null);
            if (Boolean.getBoolean("fudu.optionsPreview"))
                System.out.println("FUDU_019_SHADER_PACK " + pack);
            if (pack == null || !pack.toLowerCase(Locale.ROOT).contains("euphoria")) return original;

            Object2IntOpenHashMap<BlockState> copy = new Object2IntOpenHashMap<>(original);
            // Keeps lookups of unmapped states returning the original default.
            copy.defaultReturnValue(original.defaultReturnValue());
            int count = 0;

            for (RegistryObject<Block> entry : LandscapeLights.LIGHTS.values()) {
                if (!entry.isPresent()) continue;
                LandscapeLights.Fixture block = (LandscapeLights.Fixture) entry.get();
                // Picks the material id by fixture color; any color other than the first three
                // shares the last id.
                int id = switch (block.color) {
                    case "green" -> 21012; case "blue" -> 21018; case "yellow" -> 21008;
                    default -> 21004;
                };
                // Visits every possible state of the block and adds only lit states that the
                // original map lacks, so existing entries win.
                for (BlockState state : block.m_49965_().m_61056_())
                    if (state.m_61143_(BlockStateProperties.f_61443_) && !original.containsKey(state)) {
                        copy.put(state, id); count++;
                    }
            }
            for (RegistryObject<Block> entry : NightscapeLights.LIGHTS.values()) {
                if (!entry.isPresent()) continue;
                NightscapeLights.Fixture block = (NightscapeLights.Fixture) entry.get();
                // Nightscape fixtures use one id for warm_white and another for every other color.
                int id = block.color.equals("warm_white") ? 21000 : 10412;
                for (BlockState state : block.m_49965_().m_61056_())
                    if (state.m_61143_(BlockStateProperties.f_61443_) && !original.containsKey(state)) {
                        copy.put(state, id); count++;
                    }
            }

            // The colors=4 in this log line is fixed text, not a count.
            if (count > 0 || Boolean.getBoolean("fudu.optionsPreview"))
                System.out.println("FUDU_LANDSCAPE_SHADER colors=4 material_states=" + count
                        + " native_euphoria=true");
            return copy;
        } catch (ReflectiveOperationException | LinkageError e) {
            System.err.println("Fudu landscape shader integration unavailable: " + e);
            return original;
        }
    }
}
