// Stand-in for Minecraft's dedicated server, with a console on standard input.
package net.minecraft.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.*;
import java.util.*;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.monster.Creeper;

public class MinecraftServer {
    private static final int FUSE = 30;

    private final PlayerList playerList = new PlayerList();
    private final Set<ServerPlayer> operators = new HashSet<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public static void main(String[] args) throws IOException {
        new MinecraftServer().run(new BufferedReader(new InputStreamReader(System.in, UTF_8)));
    }

    private void run(BufferedReader console) throws IOException {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        System.out.println("Done: the console is ready");
        // Lines starting with join, leave, as or creeper plus a name are console verbs of this
        // stub that Minecraft lacks; any other line runs as a console command with every
        // permission.
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+", 3);
            String verb = words.length > 1 && words[0].matches("join|leave|as|creeper") ? words[0] : "";
            ServerPlayer player = verb.isEmpty() ? null : playerList.getPlayerByName(words[1]);
            String rest = words.length > 2 ? words[2] : "";
            if (verb.isEmpty()) {
                execute(line, new CommandSourceStack(this, null, permission -> true));
            } else if (verb.equals("join") == (player != null)) { // join takes a name not online, the others one online
                System.out.println(player == null ? "No player was found" : words[1] + " is already online");
            } else if (verb.equals("join")) {
                player = new ServerPlayer(words[1], UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(UTF_8)));
                playerList.getPlayers().add(player);
                if (rest.equals("op")) {
                    operators.add(player);
                }
                System.out.println(words[1] + " joined the game");
            } else if (verb.equals("leave")) {
                playerList.getPlayers().remove(player);
                operators.remove(player);
                System.out.println(words[1] + " left the game");
            } else if (verb.equals("as")) {
                boolean operator = operators.contains(player);
                execute(rest, new CommandSourceStack(this, player, permission -> operator));
            } else {
                explode(player);
            }
        }
    }

    private void execute(String command, CommandSourceStack source) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
    }

    /**
     * Ticks a lone creeper for at most FUSE ticks with no world, so unlike Minecraft only its
     * target and swell decide whether it explodes.
     */
    private static void explode(ServerPlayer player) {
        Creeper creeper = new Creeper();
        creeper.setTarget(player);
        for (int tick = 0; tick < FUSE && creeper.getSwell() < FUSE; tick++) {
            creeper.tick();
        }
        String name = player.getName().getString();
        System.out.println(creeper.getSwell() >= FUSE ? "The creeper exploded at " + name
                : "The creeper did not explode: target " + (creeper.getTarget() == null ? "none" : name)
                        + ", swell " + creeper.getSwell());
    }
}
