/*
 * Holds the require_op flag, which is read from cyvetix.properties in the Fabric config directory.
 * Load writes a default file when none exists; otherwise it parses the flag, and the command
 * handlers then query it through requiresOp. A failed read keeps whatever value was held before.
 */
package com.cyvetix;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class CyveTixConfig {
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("cyvetix.properties");

    /**
     * This stays true until a load reads a different value.
     */
    private static boolean requireOp = true;

    private CyveTixConfig() {}

    public static void load() {
        if (!Files.exists(CONFIG_FILE)) {
            saveDefault();
            return;
        }

        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
            properties.load(reader);
            // parseBoolean yields true only for "true" in any case, so "yes" or "1" gives false,
            // while a missing key falls back to true.
            requireOp = Boolean.parseBoolean(properties.getProperty("require_op", "true"));
            CyveTix.LOGGER.info("Loaded Personal Peaceful config. require_op={}", requireOp);
        } catch (IOException exception) {
            // On failure the flag keeps its previous value, which is true at startup.
            CyveTix.LOGGER.error("Could not read Personal Peaceful config.", exception);
        }
    }

    public static boolean requiresOp() {
        return requireOp;
    }

    private static void saveDefault() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());

            Properties properties = new Properties();
            properties.setProperty("require_op", "true");

            try (Writer writer = Files.newBufferedWriter(CONFIG_FILE)) {
                properties.store(writer, "Personal Peaceful configuration");
            }

            // This resets the flag even after an earlier load set it false, matching the file just
            // written.
            requireOp = true;
            CyveTix.LOGGER.info("Created default Personal Peaceful config.");
        } catch (IOException exception) {
            CyveTix.LOGGER.error("Could not create Personal Peaceful config.", exception);
        }
    }
}
