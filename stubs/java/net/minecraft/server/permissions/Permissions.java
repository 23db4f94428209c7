// Stand-in for Minecraft's Permissions.
package net.minecraft.server.permissions;

public enum Permissions {
    COMMANDS_MODERATOR
}
