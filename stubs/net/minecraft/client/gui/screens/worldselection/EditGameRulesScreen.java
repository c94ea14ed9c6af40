// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.worldselection.EditGameRulesScreen): the game rule editor.
package net.minecraft.client.gui.screens.worldselection;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class EditGameRulesScreen extends Screen {
    private final GameRules gameRules;
    private final Consumer<Optional<GameRules>> exitCallback;

    public EditGameRulesScreen(GameRules gameRules, Consumer<Optional<GameRules>> exitCallback) {
        super(Component.m_237115_("editGamerule.title"));
        this.gameRules = gameRules;
        this.exitCallback = exitCallback;
    }
}
