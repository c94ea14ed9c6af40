// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.CommandSourceStack): who runs a command, where, and with what permission.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permission;
    /**
     * Here silent only stops sendSuccess from printing to standard output; Minecraft's source
     * sends the message to its receiver and, where logging is allowed, to operators.
     */
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permission, boolean silent) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permission = permission;
        this.silent = silent;
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(server, this.level, entity, level, silent); }
    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() { return new CommandSourceStack(server, level, entity, permission, true); }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    /** getLevel */
    public ServerLevel getLevel() { return level; }
    /** getEntity */
    public Entity getEntity() { return entity; }
    /** hasPermission */
    public boolean hasPermission(int level) { return permission >= level; }
    /** sendSuccess (plain: feedback is printed unless suppressed) */
    public void sendSuccess(Component message) { if (!silent) System.out.println("[command] " + message.getString()); }
}
