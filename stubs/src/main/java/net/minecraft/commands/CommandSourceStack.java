// Stand-in for the game's CommandSourceStack (net.minecraft.commands): who runs a command, their permission, and their feedback.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.server = player.getServer();
        this.player = player;
    }

    /** The console: permission level 4, named "Server". */
    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
        this.player = null;
    }

    /** Stand-in: a message's text without the § formatting codes. */
    public static String plain(Component message) {
        return message == null ? "" : message.getString().replaceAll("§.", "");
    }

    public String getTextName() { return player != null ? player.getScoreboardName() : "Server"; }

    public MinecraftServer getServer() { return server; }

    public MinecraftServer m_81377_() { return getServer(); }

    public Entity getEntity() { return player; }

    public Entity m_81373_() { return getEntity(); }

    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException { return getPlayerOrException(); }

    public int getPermissionLevel() { return player != null ? player.permissionLevel : 4; }

    public boolean hasPermission(int level) { return getPermissionLevel() >= level; }

    public boolean m_6761_(int level) { return hasPermission(level); }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored and the message is only printed; the game also broadcasts it to
        // operators when allowLogging is true.
        stubhost.Host.print("[" + getTextName() + "] " + plain(message.get()));
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) { sendSuccess(message, allowLogging); }

    public void sendFailure(Component message) {
        stubhost.Host.print("[" + getTextName() + "] ! " + plain(message));
    }

    public void m_81352_(Component message) { sendFailure(message); }
}
