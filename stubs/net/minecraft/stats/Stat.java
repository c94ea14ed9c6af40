// Stand-in for Minecraft 1.20.1 (net.minecraft.stats.Stat): one statistic, a type and its value.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {}
