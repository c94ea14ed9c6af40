// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.AbstractSliderButton): a slider over a value from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton implements GuiEventListener {
    /** value */
    protected double f_93577_;
    private Component message;
    private final int x, y, width, height;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message; this.f_93577_ = value;
    }

    /** mouseClicked: a left click on the slider sets its value where it lands */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        return m_7979_(mouseX, mouseY, button, 0, 0);
    }

    /** setMessage */
    public void m_93666_(Component message) { this.message = message; }
    /** updateMessage */
    protected abstract void m_5695_();
    /** applyValue */
    protected abstract void m_5697_();

    /** mouseDragged: the value follows the mouse across the slider */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        double value = Math.max(0, Math.min(1, (mouseX - (x + 4)) / (width - 8)));
        if (value != f_93577_) { f_93577_ = value; m_5697_(); }
        m_5695_();
        return true;
    }
}
