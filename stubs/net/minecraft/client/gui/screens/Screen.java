// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.Screen): a screen with its widgets, laid out for the window's gui size.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    /** init(minecraft, width, height): drops the old widgets and lays the screen out anew */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {}
    /** addRenderableWidget */
    protected <T extends GuiEventListener> T m_142416_(T widget) { children.add(widget); return widget; }
    /** children */
    public List<? extends GuiEventListener> m_6702_() { return children; }
    /** render: the widgets draw nothing here */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {}
    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }
    /** isPauseScreen */
    public boolean m_7043_() { return true; }
    private GuiEventListener focused;

    /** getTitle */
    public Component m_96636_() { return f_96539_; }
    /** getFocused */
    public GuiEventListener m_7222_() { return focused; }
    /** mouseClicked: the first widget that takes the click gets the focus */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) if (child.m_6375_(mouseX, mouseY, button)) { focused = child; return true; }
        return false;
    }
    /** mouseReleased */
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return focused != null && focused.m_6348_(mouseX, mouseY, button); }
    /** mouseDragged */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY); }
    /** keyPressed: escape closes the screen, other keys go to the focused widget */
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256) { m_7379_(); return true; }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }
}
