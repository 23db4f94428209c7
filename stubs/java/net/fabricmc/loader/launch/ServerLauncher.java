// Stand-in for Fabric Loader's server launch: applies the mod's mixins with the real Mixin library.
package net.fabricmc.loader.launch;

import com.google.gson.Gson;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Defines the game's and the mod's classes from their bytes as the Mixin transformer leaves them. */
public final class ServerLauncher extends ClassLoader {
    private static final String PARENT_PACKAGES =
            "(java|javax|jdk|sun|com\\.sun|org\\.spongepowered|org\\.objectweb\\.asm|com\\.google|net\\.fabricmc\\.loader\\.launch)\\..*";

    static final ServerLauncher LOADER = new ServerLauncher();

    private IMixinTransformer transformer;

    private ServerLauncher() {
        super(ServerLauncher.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        Map<?, ?> mod;
        // Reads only the first fabric.mod.json on the class path, while Fabric Loader reads the
        // one of every mod.
        try (Reader reader = new InputStreamReader(getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new Gson().fromJson(reader, Map.class);
        }
        MixinBootstrap.init();
        for (Object config : (List<?>) mod.get("mixins")) {
            Mixins.addConfiguration((String) config);
        }
        ServerMixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);
        LOADER.transformer = ServerMixinService.transformerFactory.createTransformer();

        // Each entrypoint must be a class-name string here; Fabric also accepts an object naming
        // an adapter and a value.
        for (Object entrypoint : (List<?>) ((Map<?, ?>) mod.get("entrypoints")).get("main")) {
            Class<?> initializer = LOADER.loadClass((String) entrypoint);
            initializer.getMethod("onInitialize").invoke(initializer.getConstructor().newInstance());
        }
        LOADER.loadClass("net.minecraft.server.MinecraftServer").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** The class file of a class named with dots or slashes, or null when there is none. */
    static byte[] classBytes(String name) {
        try (InputStream in = getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            byte[] bytes = name.matches(PARENT_PACKAGES) ? null : classBytes(name);
            if (bytes == null) {
                return super.loadClass(name, resolve);
            }
            bytes = transformer.transformClassBytes(name, name, bytes);
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}
