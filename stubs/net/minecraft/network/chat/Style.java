// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Style): colour and decorations of a text.
package net.minecraft.network.chat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));

    private final Set<ChatFormatting> formats;

    private Style(Set<ChatFormatting> formats) { this.formats = Collections.unmodifiableSet(formats); }

    /** A style with the format added; a colour replaces the previous colour, RESET clears everything. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        EnumSet<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (format.isColor()) next.removeIf(ChatFormatting::isColor);
        next.add(format);
        return new Style(next);
    }

    public Set<ChatFormatting> getFormats() { return formats; }

    public boolean isEmpty() { return formats.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof Style other && formats.equals(other.formats); }

    @Override public int hashCode() { return formats.hashCode(); }

    @Override public String toString() { return "Style" + formats; }
}
