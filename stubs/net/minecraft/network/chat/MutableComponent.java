// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.MutableComponent): a text component whose style can change.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents m_214077_() { return contents; }

    @Override public Style getStyle() { return style; }

    /** Adds a colour or decoration and returns this component. */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent other && contents.equals(other.contents) && style.equals(other.style);
    }

    @Override public int hashCode() { return Objects.hash(contents, style); }

    @Override public String toString() { return contents + (style.isEmpty() ? "" : "[" + style + "]"); }
}
