// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.GuiGraphics): draws gui text; the stand-in keeps the texts drawn instead of showing them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** Every text drawn, in order. */
    public final List<Component> texts = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {}

    private static String text(FormattedCharSequence line) {
        StringBuilder out = new StringBuilder();
        line.m_13731_((index, style, codePoint) -> { out.appendCodePoint(codePoint); return true; });
        return out.toString();
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) { texts.add(text); }
    /** drawString(font, line, x, y, color, shadow): the width drawn */
    public int m_280649_(Font font, FormattedCharSequence line, int x, int y, int color, boolean shadow) {
        String shown = text(line);
        texts.add(Component.m_237113_(shown));
        return x + font.m_92895_(shown);
    }
    /** drawString(font, line, x, y, color) with a shadow */
    public int m_280648_(Font font, FormattedCharSequence line, int x, int y, int color) { return m_280649_(font, line, x, y, color, true); }
}
