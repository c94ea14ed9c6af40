// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.MutableComponent): a text component whose style can change.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents m_214077_() { return contents; }

    @Override public Style getStyle() { return style; }

    /** Adds a colour or decoration and returns this component. */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    /** Adds literal text after this component's own and returns this component. */
    public MutableComponent append(String text) {
        siblings.add(Component.m_237113_(text));
        return this;
    }

    /** The parts appended after this component's own text. */
    public List<Component> siblings() { return siblings; }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(m_214077_().resolve());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent other && contents.equals(other.contents) && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override public int hashCode() { return Objects.hash(contents, style, siblings); }

    @Override public String toString() { return contents + (style.isEmpty() ? "" : "[" + style + "]"); }
}
