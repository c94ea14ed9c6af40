// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParam): a named value a loot roll may read.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParam<T> {
    private final String name;
    public LootContextParam(String name) { this.name = name; }
    @Override public String toString() { return "<parameter " + name + ">"; }
}
