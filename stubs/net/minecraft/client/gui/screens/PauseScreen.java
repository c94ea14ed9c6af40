// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.PauseScreen): the game menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showMenu) { super(Component.m_237115_("menu.game")); }
}
