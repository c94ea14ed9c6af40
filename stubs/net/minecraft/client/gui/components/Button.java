// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.Button): a labelled button that runs an action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Button implements GuiEventListener {
    /** active */
    public boolean f_93623_ = true;
    private final Component message;
    private final OnPress onPress;
    private final Tooltip tooltip;
    public final int x, y, width, height;

    protected Button(Builder builder) {
        message = builder.message; onPress = builder.onPress; tooltip = builder.tooltip;
        x = builder.x; y = builder.y; width = builder.width; height = builder.height;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }
    /** getMessage */
    public Component m_6035_() { return shown != null ? shown : message; }
    public Tooltip tooltip() { return tooltip; }
    /** onPress */
    public void m_5691_() { onPress.onPress(this); }

    public interface OnPress { void onPress(Button button); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        /** tooltip */
        public Builder m_257505_(Tooltip tooltip) { this.tooltip = tooltip; return this; }
        /** build */
        public Button m_253136_() { return new Button(this); }
    }
    private Component shown;

    /** setMessage */
    public void m_93666_(Component message) { shown = message; }
    /** getX */
    public int m_252754_() { return x; }
    /** getY */
    public int m_252907_() { return y; }
    /** getWidth */
    public int m_5711_() { return width; }
    /** getHeight */
    public int m_93694_() { return height; }
    /** mouseClicked: an active button under the mouse is pressed */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Unlike the game, which presses only on the left button (0), any mouse button presses
        // here, with no visibility check and no click sound.
        if (!f_93623_ || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        m_5691_();
        return true;
    }
}
