// Stand-in for Forge 47 (net.minecraftforge.forgespi.language.IConfigurable): values of a mods.toml section.
package net.minecraftforge.forgespi.language;

import java.util.Optional;

public interface IConfigurable {
    <T> Optional<T> getConfigElement(String... key);
}
