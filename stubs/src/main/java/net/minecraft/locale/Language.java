// Stand-in for Minecraft's Language: en_us translations read from every assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class Language {
    private static Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static synchronized Language getInstance() {
        // Loaded on first use, not at class initialisation as in Minecraft.
        if (instance == null) instance = new Language(load());
        return instance;
    }

    /** The translation of {@code key}, or the key itself when no lang file has it. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    private static Map<String, String> load() {
        Map<String, String> translations = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            // Gathers the en_us file of every namespace on the class path, where Minecraft's
            // default language reads only the vanilla file; on a duplicate key, the file read last
            // wins.
            for (URL root : Collections.list(loader.getResources("assets"))) {
                for (String namespace : namespaces(root)) {
                    try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                        if (in == null) continue;
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return translations;
    }

    /** The namespace folders under an assets root, in a class folder or a jar. */
    private static Iterable<String> namespaces(URL root) throws IOException {
        if ("jar".equals(root.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                return jar.stream().map(entry -> entry.getName().split("/"))
                        .filter(parts -> parts.length > 2 && parts[0].equals("assets"))
                        .map(parts -> parts[1]).distinct().toList();
            }
        }
        try (Stream<Path> children = Files.list(Path.of(URI.create(root.toString())))) {
            return children.filter(Files::isDirectory).map(path -> path.getFileName().toString()).toList();
        }
    }
}
