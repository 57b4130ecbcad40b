// Stand-in for Minecraft's Registry: values by identifier, with their keys, holders and tags.
package net.minecraft.core;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds {@code value} under {@code id}; an id can be taken only once. */
    T register(Identifier id, T value);

    @Nullable Identifier getKey(T value);

    @Nullable T getValue(Identifier id);

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Holder<T> wrapAsHolder(T value);

    /** The registered values listed in the tag's data file; none when there is no such file. */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Whether {@code value} is listed in the tag's data file, data/<ns>/tags/<registry>/<path>.json. */
    boolean isInTag(TagKey<T> tag, T value);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.register(id, value);
        return value;
    }
}
