// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.AbstractSelectionList): a scrolling list of entries.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class AbstractSelectionList<E extends GuiEventListener> implements GuiEventListener {
    private final List<E> entries = new ArrayList<>();
    /**
     * Floored at zero; unlike the game, no upper cap.
     */
    private double scroll;

    /** children */
    public List<E> m_6702_() { return entries; }
    /** setScrollAmount */
    public void m_93410_(double amount) { scroll = Math.max(0, amount); }
}
