// Stand-in for Minecraft's CommandSourceStack: replies are printed with whom they went to.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Ignores broadcastToAdmins and prints to standard output, where Minecraft messages the
        // source and, with the flag set, may also tell operators.
        System.out.println("[to " + name() + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println("[to " + name() + "] failure: " + message.getString());
    }

    private String name() {
        return player == null ? "Server" : player.getName().getString();
    }
}
