// Stand-in for Forge 47 (net.minecraftforge.fml.ModContainer): a loaded mod and its mods.toml entry.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.forgespi.language.IConfigurable;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private static final Pattern ENTRY = Pattern.compile("(?m)^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private final String modId;
    private final Object mod;

    public ModContainer(String modId, Object mod) { this.modId = modId; this.mod = mod; }
    public String getModId() { return modId; }
    public Object getMod() { return mod; }

    /** The key = "value" lines of this mod's [[mods]] section of mods.toml. */
    public IModInfo getModInfo() {
        Map<String, Object> values = new HashMap<>();
        try (InputStream in = ModContainer.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String section : text.split("\\[\\[")) {
                if (!section.startsWith("mods]]")) continue;
                Map<String, Object> found = new HashMap<>();
                // Only key = "value" lines with one-line quoted strings are read, as a flat map;
                // numbers, booleans, arrays and keys in nested tables, which Forge's parser
                // returns, give empty here.
                for (Matcher m = ENTRY.matcher(section); m.find(); ) found.put(m.group(1), m.group(2));
                if (modId.equals(found.get("modId"))) values.putAll(found);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        IConfigurable config = new IConfigurable() {
            @SuppressWarnings("unchecked")
            @Override public <T> Optional<T> getConfigElement(String... key) { return Optional.ofNullable((T) values.get(String.join(".", key))); }
        };
        return new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public IConfigurable getConfig() { return config; }
        };
    }
}
