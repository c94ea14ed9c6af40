// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.Commands): the server's command tree; here the gamerule command.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only the gamerule command is registered, where Minecraft's constructor registers every
     * vanilla command and takes the environment and build context.
     */
    public Commands() {
        LiteralArgumentBuilder<CommandSourceStack> gamerule = LiteralArgumentBuilder.<CommandSourceStack>literal("gamerule").requires(source -> source.hasPermission(2));
        GameRules.types().forEach((key, type) -> gamerule.then(rule(key, type)));
        dispatcher.register(gamerule);
    }

    @SuppressWarnings("unchecked")
    private static LiteralArgumentBuilder<CommandSourceStack> rule(GameRules.Key<?> key, GameRules.Type<?> type) {
        com.mojang.brigadier.arguments.ArgumentType<Object> argument = (com.mojang.brigadier.arguments.ArgumentType<Object>) type.argument();
        com.mojang.brigadier.Command<CommandSourceStack> query = context -> {
            GameRules.Value<?> value = rules(context.getSource()).m_46170_((GameRules.Key) key);
            // The text is literal English, where Minecraft sends the translatable
            // commands.gamerule.query and commands.gamerule.set keys.
            context.getSource().sendSuccess(Component.m_237113_("Gamerule " + key.getId() + " is currently set to: " + value));
            return value.getCommandResult();
        };
        com.mojang.brigadier.Command<CommandSourceStack> set = context -> {
            GameRules.Value<?> value = rules(context.getSource()).m_46170_((GameRules.Key) key);
            value.setFromArgument(context, "value");
            context.getSource().sendSuccess(Component.m_237113_("Gamerule " + key.getId() + " is now set to: " + value));
            return value.getCommandResult();
        };
        return LiteralArgumentBuilder.<CommandSourceStack>literal(key.getId()).executes(query)
            .then(RequiredArgumentBuilder.<CommandSourceStack, Object>argument("value", argument).executes(set));
    }

    private static GameRules rules(CommandSourceStack source) { return source.m_81377_().getGameRules(); }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
}
