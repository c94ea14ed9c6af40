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
    private final com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();

    /** pose */
    public com.mojang.blaze3d.vertex.PoseStack m_280168_() { return pose; }
    /** fill: nothing is drawn */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {}
    /** enableScissor */
    public void m_280588_(int x0, int y0, int x1, int y1) {}
    /** disableScissor */
    public void m_280618_() {}
    /** drawString(font, text, x, y, color, shadow): the width drawn */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(Component.m_237113_(text)); return x + font.m_92895_(text); }
    /** drawString(font, text, x, y, color) with a shadow */
    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }
    /** drawString(font, component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { texts.add(text); return x + font.m_92852_(text); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { texts.add(Component.m_237113_(text)); }
    /** drawWordWrap */
    public void m_280554_(Font font, net.minecraft.network.chat.Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) { m_280649_(font, line, x, y, color, false); y += font.f_92710_; }
    }
    /** renderItem: nothing is drawn */
    public void m_280480_(net.minecraft.world.item.ItemStack stack, int x, int y) {}
    /** renderFakeItem: nothing is drawn */
    public void m_280203_(net.minecraft.world.item.ItemStack stack, int x, int y) {}
}
