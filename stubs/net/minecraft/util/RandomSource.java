// Stand-in for Minecraft 1.20.1 (net.minecraft.util.RandomSource): a seeded, deterministic random source.
package net.minecraft.util;

public interface RandomSource {
    // create: a source seeded with the given value.
    static RandomSource m_216335_(long seed) {
        return new SeededRandom(seed);
    }

    void m_188584_(long seed); // setSeed

    int m_188502_(); // nextInt

    int m_188503_(int bound); // nextInt in [0, bound)

    long m_188505_(); // nextLong

    boolean m_188499_(); // nextBoolean
}

// SplitMix64 generator: same seed, same sequence.
final class SeededRandom implements RandomSource {
    private long state;

    SeededRandom(long seed) {
        m_188584_(seed);
    }

    @Override public void m_188584_(long seed) { state = seed; }

    @Override public long m_188505_() {
        long z = state += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override public int m_188502_() { return (int) (m_188505_() >>> 32); }

    @Override public int m_188503_(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        // Rejection keeps the result uniform.
        long limit = (1L << 32) - (1L << 32) % bound;
        long r;
        do {
            r = m_188505_() >>> 32;
        } while (r >= limit);
        return (int) (r % bound);
    }

    @Override public boolean m_188499_() { return m_188505_() < 0; }
}
