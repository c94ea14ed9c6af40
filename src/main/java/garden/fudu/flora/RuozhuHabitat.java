/*
 * Decides whether a world column may host the plant by hashing a seed, a dimension string and the
 * column's x and z into a fixed yes-or-no answer. The level overload only gathers those values and
 * delegates.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

public final class RuozhuHabitat {
    public static boolean allows(WorldGenLevel level, BlockPos pos) {
        return allows(level.m_7328_(), level.m_6018_().m_46472_().m_135782_().toString(), pos.m_123341_(), pos.m_123343_());
    }

    // Deterministic per-column hash; roughly 35% of columns are allowed.
    public static boolean allows(long seed, String dimension, int x, int z) {
        long value = seed;
        value ^= x * 7146057691288625177L;
        value ^= z * -7046029254386353131L;
        value ^= dimension.hashCode() * -7723592293110705685L;
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        value ^= value >>> 31;
        // The unsigned remainder stays in 0 to 99 even when the mixed value is negative as a
        // signed long.
        return Long.remainderUnsigned(value, 100) < 35L;
    }
}
