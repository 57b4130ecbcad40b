// Stand-in for Minecraft's MappedRegistry: an insertion-ordered map of id to value; tags read from data files.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/**
 * Never frozen, so register works at any time, where Minecraft's MappedRegistry refuses new
 * entries once frozen.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Identifier>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized T register(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        byKey.put(ResourceKey.create(key, id), value);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        return ids.get(value);
    }

    @Override
    public @Nullable T getValue(Identifier id) {
        return byId.get(id);
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Collections.unmodifiableSet(byKey.entrySet());
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        return new Holder.Reference<>(this, value);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byKey.values()).iterator();
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tagMembers(tag).stream().map(byId::get).filter(java.util.Objects::nonNull).map(this::wrapAsHolder).toList();
    }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) {
        Identifier id = ids.get(value);
        return id != null && tagMembers(tag).contains(id);
    }

    private synchronized Set<Identifier> tagMembers(TagKey<T> tag) {
        // Each tag is read from its data file on first query and then cached, not bound at data
        // pack load as in Minecraft.
        return tags.computeIfAbsent(tag, MappedRegistry::readTag);
    }

    /**
     * Reads {@code values} from the tag file; a {@code #other} entry pulls in another tag of the same registry.
     * Also serves the damage types, which the stand-in reads from their files rather than a registry.
     */
    public static <T> Set<Identifier> readTag(TagKey<T> tag) {
        Identifier id = tag.location();
        String path = "data/" + id.getNamespace() + "/tags/" + tag.registry().identifier().getPath() + "/" + id.getPath() + ".json";
        Set<Identifier> members = new HashSet<>();
        try (InputStream in = MappedRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return members;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement value : json.getAsJsonArray("values")) {
                // Each entry must be a plain string; Minecraft's tag files may also hold objects
                // with id and required, and a replace flag, which this reader does not handle.
                String entry = value.getAsString();
                if (entry.startsWith("#")) {
                    members.addAll(readTag(new TagKey<T>(tag.registry(), Identifier.parse(entry.substring(1)))));
                } else {
                    members.add(Identifier.parse(entry));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return members;
    }
}
