// Stand-in for Fabric Loader's FabricLoader: the game folder is the working folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    public static FabricLoader getInstance() {
        return new FabricLoader();
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }
}
