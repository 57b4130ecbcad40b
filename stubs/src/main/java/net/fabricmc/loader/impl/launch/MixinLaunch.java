// Stand-in for Fabric Loader's launcher: boots the real Mixin, then starts the mod as a client does.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * {@code java ... MixinLaunch <main class> [args]}: boots Mixin once per JVM with the configs named
 * in fabric.mod.json, bootstraps the game, calls every {@code main} entrypoint and then every
 * {@code client} one, and runs the given main class through the transforming loader. JUnit gets the
 * same loader through {@link JUnitLauncherSession}.
 */
public final class MixinLaunch {
    private static ClassLoader loader;

    private MixinLaunch() {
    }

    /** Boots everything on the first call and returns the one transforming loader. */
    public static synchronized ClassLoader loader() throws ReflectiveOperationException {
        if (loader != null) return loader;
        JsonObject mod = readModJson();
        MixinBootstrap.init();
        // A config is named directly or as {"config": ..., "environment": ...}; singleplayer takes every environment.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
        }
        // Singleplayer: client and integrated server share the process, so both mixin lists apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Configs are selected only once the phase is DEFAULT; gotoPhase is package-private.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        ClassLoader game = new TransformingClassLoader(MixinLaunch.class.getClassLoader());
        LoaderMixinService.gameLoader = game;
        loader = game;

        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(game);
        try {
            Class.forName("net.minecraft.server.Bootstrap", true, game).getMethod("bootStrap").invoke(null);
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            runEntrypoints(game, entrypoints.getAsJsonArray("main"), "onInitialize");
            runEntrypoints(game, entrypoints.getAsJsonArray("client"), "onInitializeClient");
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
        return game;
    }

    private static void runEntrypoints(ClassLoader game, JsonArray names, String method) throws ReflectiveOperationException {
        if (names == null) return;
        for (JsonElement name : names) {
            // Only plain class names work here; Fabric also accepts {"value": ...} objects and
            // Class::member references.
            Class<?> type = Class.forName(name.getAsString(), true, game);
            Object entrypoint = type.getDeclaredConstructor().newInstance();
            type.getMethod(method).invoke(entrypoint);
        }
    }

    private static JsonObject readModJson() {
        // Only the first fabric.mod.json on the class path is read; Fabric Loader reads every
        // mod's.
        try (InputStream in = MixinLaunch.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader game = loader();
        Thread.currentThread().setContextClassLoader(game);
        Class<?> main = Class.forName(args[0], true, game);
        main.getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
