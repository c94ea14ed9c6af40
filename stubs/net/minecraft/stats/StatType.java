// Stand-in for Minecraft 1.20.1 (net.minecraft.stats.StatType): a kind of statistic, counted per value.
package net.minecraft.stats;

public class StatType<T> {
    private final String name;

    public StatType(String name) { this.name = name; }

    /** get */
    public Stat<T> m_12902_(T value) { return new Stat<>(this, value); }
    public String name() { return name; }
}
