// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.Font): measures and wraps text; every glyph is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int GLYPH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width */
    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * GLYPH; }

    /** plainSubstrByWidth: the longest start of the text that fits */
    public String m_92834_(String text, int width) {
        int fits = Math.max(0, Math.min(text.codePointCount(0, text.length()), width / GLYPH));
        return text.substring(0, text.offsetByCodePoints(0, fits));
    }

    /** split: the text wrapped at spaces into lines no wider than width */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && m_92895_(line + " " + word) > width) {
                lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        return lines;
    }
    /** width of a text */
    public int m_92852_(Component text) { return m_92895_(text.getString()); }
}
