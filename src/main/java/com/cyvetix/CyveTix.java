/*
 * Registers a server command, "peaceful", whose add and remove branches change the
 * protected-player set, whose list branch shows protected players who are online, and whose reload
 * branch re-reads both files. Both stores are loaded before the command is registered, so every
 * handler works on loaded state. Add and remove follow the same gate: a console or other
 * non-player source skips all checks, require_op blocks non-operators, and a non-operator who gets
 * past that may only target themselves. List and reload are offered only to sources with moderator
 * permission.
 */
package com.cyvetix;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CyveTix implements ModInitializer {
    public static final String MOD_ID = "cyvetix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Loading the player set first means a missing cyvetix.txt is created here, before any
        // command can change it.
        PeacefulPlayers.load();

        CyveTixConfig.load();

        // The callback runs whenever the server builds its command tree, and this lambda adds the
        // whole "peaceful" tree to the dispatcher it is given.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("peaceful")
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> {
                                            // The selector must resolve to a single online player;
                                            // if it does not, the command fails before anything is
                                            // changed.
                                            ServerPlayer targetPlayer = EntityArgument.getPlayer(context, "player");

                                            // This is null when the source is not a player, and
                                            // that null decides the branch below.
                                            ServerPlayer sourcePlayer = context.getSource().getPlayer();

                                            // Not run by a player (e.g. console): no permission checks
                                            if (sourcePlayer == null) {
                                                PeacefulPlayers.add(targetPlayer.getUUID());
                                                // The true flag also reports the change to other
                                                // operators, not only to the caller.
                                                context.getSource().sendSuccess(
                                                        () -> Component.literal(targetPlayer.getName().getString()
                                                                + " is now ignored by hostile mobs."),
                                                        true
                                                );
                                                // Returning 1 reports one successful execution to
                                                // the command system; the failure paths below return
                                                // 0.
                                                return 1;
                                            }

                                            // Moderator permission is what counts as operator for
                                            // both checks below, so it also lets a player target
                                            // someone else.
                                            boolean isOperator = context.getSource()
                                                    .permissions()
                                                    .hasPermission(Permissions.COMMANDS_MODERATOR);

                                            // With require_op=true a non-operator stops here; with
                                            // require_op=false they fall through to the self-only
                                            // check.
                                            if (CyveTixConfig.requiresOp() && !isOperator) {
                                                context.getSource().sendFailure(
                                                        Component.literal("You do not have permission to use this command.")
                                                );
                                                return 0;
                                            }

                                            // Example with require_op=false: player A running "add
                                            // B" is rejected, while "add A" passes; an operator
                                            // may name anyone.
                                            if (!isOperator && !sourcePlayer.getUUID().equals(targetPlayer.getUUID())) {
                                                context.getSource().sendFailure(
                                                        Component.literal("You can only enable Personal Peaceful for yourself.")
                                                );
                                                return 0;
                                            }

                                            // The file is rewritten at once; adding a UUID already
                                            // in the set leaves the set unchanged but still
                                            // rewrites the file and reports success.
                                            PeacefulPlayers.add(targetPlayer.getUUID());

                                            context.getSource().sendSuccess(
                                                    () -> Component.literal(targetPlayer.getName().getString()
                                                            + " is now ignored by hostile mobs."),
                                                    true
                                            );

                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> {
                                            ServerPlayer targetPlayer = EntityArgument.getPlayer(context, "player");

                                            ServerPlayer sourcePlayer = context.getSource().getPlayer();

                                            // Not run by a player (e.g. console): no permission checks
                                            if (sourcePlayer == null) {
                                                // Removing a player who was not protected still
                                                // reports success, because the result of the set
                                                // removal is not checked.
                                                PeacefulPlayers.remove(targetPlayer.getUUID());
                                                context.getSource().sendSuccess(
                                                        () -> Component.literal(targetPlayer.getName().getString()
                                                                + " is no longer protected."),
                                                        true
                                                );
                                                return 1;
                                            }

                                            boolean isOperator = context.getSource()
                                                    .permissions()
                                                    .hasPermission(Permissions.COMMANDS_MODERATOR);

                                            // This is the same op gate as in add, so both branches
                                            // depend on the same config flag.
                                            if (CyveTixConfig.requiresOp() && !isOperator) {
                                                context.getSource().sendFailure(
                                                        Component.literal("You do not have permission to use this command.")
                                                );
                                                return 0;
                                            }

                                            if (!isOperator && !sourcePlayer.getUUID().equals(targetPlayer.getUUID())) {
                                                context.getSource().sendFailure(
                                                        Component.literal("You can only disable Personal Peaceful for yourself.")
                                                );
                                                return 0;
                                            }

                                            // As with add, the whole file is rewritten from the
                                            // in-memory set after the removal.
                                            PeacefulPlayers.remove(targetPlayer.getUUID());

                                            context.getSource().sendSuccess(
                                                    () -> Component.literal(targetPlayer.getName().getString()
                                                            + " is no longer protected."),
                                                    true
                                            );

                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("list")
                                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
                                .executes(context -> {
                                    List<String> protectedOnlinePlayers = new ArrayList<>();

                                    // Only online players are checked, so protected UUIDs of
                                    // offline players are held in the set but never listed.
                                    for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
                                        if (PeacefulPlayers.contains(player.getUUID())) {
                                            protectedOnlinePlayers.add(player.getName().getString());
                                        }
                                    }

                                    // An empty result gets its own message instead of a header
                                    // with a count of zero.
                                    if (protectedOnlinePlayers.isEmpty()) {
                                        context.getSource().sendSuccess(
                                                () -> Component.literal("No protected players are currently online."),
                                                false
                                        );
                                        return 1;
                                    }

                                    // Example: with two protected players online the message reads
                                    // "Protected online players (2):" followed by one "- name"
                                    // line for each of them.
                                    StringBuilder message = new StringBuilder();
                                    message.append("Protected online players (")
                                            .append(protectedOnlinePlayers.size())
                                            .append("):");

                                    for (String playerName : protectedOnlinePlayers) {
                                        message.append("\n- ").append(playerName);
                                    }

                                    // False keeps the list private to the caller.
                                    context.getSource().sendSuccess(
                                            () -> Component.literal(message.toString()),
                                            false
                                    );

                                    return 1;
                                })
                        )
                        .then(Commands.literal("reload")
                                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
                                .executes(context -> {
                                    // The players are reloaded before the config. If the player
                                    // file cannot be read, the set stays empty and saves stay
                                    // blocked until a later load succeeds.
                                    PeacefulPlayers.load();
                                    CyveTixConfig.load();

                                    // The count is the size of the whole set, which includes
                                    // offline players, so it can be larger than what list shows.
                                    context.getSource().sendSuccess(
                                            () -> Component.literal("Personal Peaceful reloaded. Protected players: "
                                                    + PeacefulPlayers.getPlayerCount()
                                                    + ", require_op="
                                                    + CyveTixConfig.requiresOp()),
                                            true
                                    );

                                    return 1;
                                })
                        )
        ));
        LOGGER.info("Personal Peaceful has started.");
    }
}
