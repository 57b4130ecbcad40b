// Stand-in for Minecraft's ExtraCodecs: here only its id mapper.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** Ids mapped one to one to values, filled in after start-up; an id or a value can be mapped once. */
    public static final class LateBoundIdMapper<I, V> {
        private final Map<I, V> byId = new HashMap<>();
        private final Map<V, I> byValue = new HashMap<>();

        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (byId.containsKey(id) || byValue.containsKey(value)) throw new IllegalArgumentException("Duplicate mapping of " + id);
            byId.put(id, value);
            byValue.put(value, id);
            return this;
        }

        public @Nullable V getValue(I id) {
            return byId.get(id);
        }

        public @Nullable I getKey(V value) {
            return byValue.get(value);
        }

        public Set<I> keys() {
            return Set.copyOf(byId.keySet());
        }
    }
}
