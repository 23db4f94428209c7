// Stand-in for Minecraft's PermissionSet.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permissions permission);
}
