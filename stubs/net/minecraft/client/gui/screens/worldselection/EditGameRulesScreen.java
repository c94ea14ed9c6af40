// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.worldselection.EditGameRulesScreen): the game rule editor.
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.GameRules;

public class EditGameRulesScreen extends Screen {
    private final GameRules gameRules;
    private final Consumer<Optional<GameRules>> exitCallback;

    public EditGameRulesScreen(GameRules gameRules, Consumer<Optional<GameRules>> exitCallback) {
        super(Component.m_237115_("editGamerule.title"));
        this.gameRules = gameRules;
        this.exitCallback = exitCallback;
    }

    /** init: the list of every game rule, one entry each, whose tooltip names the rule and its default */
    @Override protected void m_7856_() {
        RuleList list = new RuleList();
        for (Map.Entry<GameRules.Key<?>, GameRules.Type<?>> rule : GameRules.types().entrySet())
            list.m_6702_().add(new RuleEntry(List.of(FormattedCharSequence.forward(rule.getKey().getId(), Style.EMPTY),
                FormattedCharSequence.forward("Default: " + rule.getValue().createRule().serialize(), Style.EMPTY))));
        m_142416_(list);
    }

    /** The scrolling list of rules. */
    public class RuleList extends AbstractSelectionList<RuleEntry> {}

    /** One rule of the list. */
    public class RuleEntry implements GuiEventListener {
        /** tooltip */
        final List<FormattedCharSequence> tooltip;

        RuleEntry(List<FormattedCharSequence> tooltip) { this.tooltip = new ArrayList<>(tooltip); }
    }
}
