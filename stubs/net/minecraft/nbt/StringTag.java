// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.StringTag): NBT string value.
package net.minecraft.nbt;

import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value, "Null string not allowed");
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }
    @Override public String toString() { return quote(value); }

    static String quote(String text) {
        // For a"b'c this stub uses double quotes, while Minecraft picks by the first quote mark
        // and uses single quotes.
        char quote = text.contains("\"") && !text.contains("'") ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(quote);
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == quote) out.append('\\');
            out.append(c);
        }
        return out.append(quote).toString();
    }
}
