// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.events.GuiEventListener): a part of a screen that takes input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    /** mouseReleased */
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    /** mouseDragged */
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    /** keyPressed */
    default boolean m_7933_(int key, int scanCode, int modifiers) { return false; }
}
