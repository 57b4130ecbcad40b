// Stand-in for Minecraft's DamageSources: builds damage sources from the data-driven damage types.
package net.minecraft.world.damagesource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class DamageSources {
    private final Map<ResourceKey<DamageType>, DamageType> types = new HashMap<>();

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        return new DamageSource(key, type(key), directEntity, causingEntity);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return source(key, null, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return source(key, entity, entity);
    }

    /** The damage type from its data file; a missing file fails, as an unknown damage type does in the game. */
    public synchronized DamageType type(ResourceKey<DamageType> key) {
        return types.computeIfAbsent(key, DamageSources::read);
    }

    /**
     * Reads only message_id and exhaustion from a JSON file on the classpath and caches each key;
     * the game instead looks damage types up in its registry, and there they carry more fields,
     * such as scaling and effects.
     */
    private static DamageType read(ResourceKey<DamageType> key) {
        Identifier id = key.identifier();
        String path = "data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json";
        try (InputStream in = DamageSources.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing damage type " + id);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
