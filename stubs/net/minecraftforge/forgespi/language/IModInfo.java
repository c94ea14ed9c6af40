// Stand-in for Forge 47 (net.minecraftforge.forgespi.language.IModInfo): a mod's [[mods]] entry in mods.toml.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
    IConfigurable getConfig();
}
