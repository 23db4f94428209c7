/*
 * Keeps the protected player UUIDs in a set that mirrors cyvetix.txt, one UUID per line. Load
 * replaces the set with the file's contents, while add and remove change the set and then rewrite
 * the file from it. A failed read sets readFailed, which blocks every save until a later load
 * succeeds. The creeper mixin calls contains each tick, and the list command calls it for each
 * online player.
 */
package com.cyvetix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public final class PeacefulPlayers {
    /**
     * In-memory copy of the protected UUIDs. Every add or remove rewrites the whole file from it,
     * unless its last read failed.
     */
    private static final Set<UUID> PLAYERS = new HashSet<>();
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("cyvetix.txt");
    /**
     * This is cleared at the start of each load and set when reading the file throws.
     */
    private static boolean readFailed;

    private PeacefulPlayers() {}

    public static boolean contains(UUID uuid) {
        return PLAYERS.contains(uuid);
    }

    public static void add(UUID uuid) {
        PLAYERS.add(uuid);
        // The file is rewritten even when the set did not change, for example on a duplicate add.
        save();
    }

    public static void remove(UUID uuid) {
        PLAYERS.remove(uuid);
        save();
    }

    public static int getPlayerCount() {
        return PLAYERS.size();
    }

    public static void load() {
        // Clearing first makes a reload drop UUIDs that were removed from the file by hand.
        PLAYERS.clear();
        readFailed = false;

        if (!Files.exists(CONFIG_FILE)) {
            // A missing file yields an empty set and a file holding only the two header lines.
            save();
            return;
        }

        try {
            for (String line : Files.readAllLines(CONFIG_FILE)) {
                String trimmed = line.trim();
                // The "#" header lines that save writes are skipped here, and so are blank lines.
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                try {
                    PLAYERS.add(UUID.fromString(trimmed));
                } catch (IllegalArgumentException exception) {
                    // A bad line is only logged, so the next save drops it from the file.
                    CyveTix.LOGGER.warn("Invalid UUID in {}: {}", CONFIG_FILE, trimmed);
                }
            }
            CyveTix.LOGGER.info("Loaded {} protected players.", PLAYERS.size());
        } catch (IOException exception) {
            readFailed = true;
            CyveTix.LOGGER.error("Could not read the configuration file.", exception);
        }
    }

    private static void save() {
        // Without this guard, an add after a failed read would replace an unread file with only
        // the new UUID.
        if (readFailed) {
            CyveTix.LOGGER.error("Not overwriting the configuration file, which could not be read.");
            return;
        }
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            StringBuilder content = new StringBuilder();
            content.append("# Personal Peaceful\n");
            content.append("# One player UUID per line.\n");

            // HashSet order is not insertion order, so the line order can change between saves.
            for (UUID uuid : PLAYERS) {
                content.append(uuid).append(System.lineSeparator());
            }

            // This creates the file or truncates an existing one.
            Files.writeString(CONFIG_FILE, content.toString());
        } catch (IOException exception) {
            CyveTix.LOGGER.error("Could not save the configuration file.", exception);
        }
    }
}
