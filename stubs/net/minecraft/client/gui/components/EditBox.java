// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.EditBox): a text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class EditBox implements GuiEventListener {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {}

    /** setMaxLength */
    public void m_94199_(int length) { maxLength = length; }
    /** setValue: too long text is cut to the maximum length; the responder hears the change */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
    /** getValue */
    public String m_94155_() { return value; }
    /** setResponder */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    /** tick: the cursor blinks */
    public void m_94120_() {}
}
