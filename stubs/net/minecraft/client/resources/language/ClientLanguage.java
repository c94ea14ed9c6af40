// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.language.ClientLanguage): the language the client shows, read from the loaded mods' lang files.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.ModList;

public class ClientLanguage {
    /** loadFrom: each locale in turn, later ones overriding earlier ones */
    public static Language m_264420_(ResourceManager resources, List<String> locales, boolean defaultRightToLeft) {
        Map<String, String> table = new HashMap<>();
        // Only mod ids are tried as namespaces, with one file each; Minecraft reads every
        // namespace and each pack's copy of the file in turn.
        for (String locale : locales) for (String namespace : ModList.get().modIds()) {
            Resource file = resources.m_213713_(new ResourceLocation(namespace, "lang/" + locale + ".json")).orElse(null);
            if (file == null) continue;
            try (InputStream in = file.open()) {
                Language.loadFromJson(in, table::put);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Language() {
            @Override public String m_6834_(String key) { return table.getOrDefault(key, key); }
        };
    }
}
