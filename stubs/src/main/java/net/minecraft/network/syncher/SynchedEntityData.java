// Stand-in for Minecraft's SynchedEntityData: an entity's fields that clients see; client and server share one process here.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) {
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner is ignored: one global counter numbers every accessor, where Minecraft counts
        // ids per entity class.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Entity data " + accessor.id() + " was never defined");
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Entity data " + accessor.id() + " was never defined");
        // Stores only; Minecraft also marks the entry dirty.
        values.put(accessor, value);
    }

    public static class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor)) throw new IllegalArgumentException("Duplicate entity data " + accessor.id());
            values.put(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
