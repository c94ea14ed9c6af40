// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Component): a piece of shown text.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    /** The contents: literal text or a translation. */
    ComponentContents m_214077_();

    Style getStyle();

    /** The text as shown in the current language. */
    @Override default String getString() { return m_214077_().resolve(); }

    /** A mutable copy of this component. */
    default MutableComponent copy() { return new MutableComponent(m_214077_()); }

    /** Literal text. */
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }

    /** Translated text. */
    static MutableComponent m_237115_(String key) { return m_237110_(key); }

    /** Translated text with format arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    /** Empty text. */
    static MutableComponent m_237119_() { return m_237113_(""); }
}
