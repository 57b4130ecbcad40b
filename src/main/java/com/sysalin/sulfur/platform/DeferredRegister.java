/*
 * Collects registry writes as queued actions and runs them all when register() is called, binding
 * each returned holder to the value it created. The generic register(name, supplier) works for any
 * registry, while the Items and Entities subclasses queue actions that build items with their key
 * set on the properties, or build entity types from a builder. Each action computes the id in this
 * register's namespace, creates the value, writes it to the registry and then binds the holder, so
 * holders stay empty until register() runs.
 */
package com.sysalin.sulfur.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;

/**
 * Deferred registration for Fabric. Entries are queued and written to the real registry by
 * {@link #register()}, which hands back typed {@link DeferredHolder}s that are
 * {@code get()}-able once registered (reading one earlier throws). {@link #createItems} and
 * {@link #createEntities} give registers with item and entity-type helpers.
 */
public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    /**
     * Actions run in insertion order, so entries reach the registry in the order they were
     * declared.
     */
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Set before the queue runs, so any later register() call returns at once.
     */
    private boolean registered;

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static Entities createEntities(String namespace) {
        return new Entities(namespace);
    }

    /**
     * For example, namespace sulfur and name gun give the identifier sulfur:gun.
     */
    protected Identifier id(String name) {
        return Identifier.fromNamespaceAndPath(namespace, name);
    }

    /** Namespace of this register. */
    protected String namespace() {
        return namespace;
    }

    /** Queue an arbitrary registry entry, written to the registry under {@code name} in this
     *  register's namespace; the returned holder yields it once registered. */
    public <U extends T> DeferredHolder<T, U> register(String name, Supplier<U> supplier) {
        Identifier id = id(name);
        DeferredHolder<T, U> holder = new DeferredHolder<>(id);
        // The supplier is not called here, so the value is created only when register() runs the
        // queue.
        pending.add(() -> {
            U value = supplier.get();
            Registry.register(registry, id, value);
            // Binding comes after Registry.register, so a holder is filled only once its entry is
            // in the registry.
            holder.bind(value);
        });
        return holder;
    }

    protected void queue(Runnable action) {
        pending.add(action);
    }

    /** Register every queued entry. Call once from the mod initializer, before any
     *  deferred-register reads. Idempotent. */
    public void register() {
        // Entries queued after the first call are never run, because this early return skips the
        // queue for good.
        if (registered) return;
        registered = true;
        for (Runnable action : pending) action.run();
        // Clearing releases the lambdas and the suppliers they capture once they have run.
        pending.clear();
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name,
                Function<Item.Properties, ? extends I> factory, UnaryOperator<Item.Properties> properties) {
            Identifier id = id(name);
            DeferredItem<I> holder = new DeferredItem<>(id);
            queue(() -> {
                ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
                // The caller's operator is applied to fresh default properties, then setId
                // attaches the item key before the factory builds the item from them.
                I item = factory.apply(properties.apply(new Item.Properties()).setId(key));
                Registry.register(BuiltInRegistries.ITEM, id, item);
                holder.bind(item);
            });
            return holder;
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            // identity leaves the default properties unchanged.
            return registerItem(name, factory, UnaryOperator.identity());
        }

        public DeferredItem<Item> registerSimpleItem(String name) {
            return registerItem(name, Item::new, UnaryOperator.identity());
        }
    }

    public static class Entities extends DeferredRegister<EntityType<?>> {
        protected Entities(String namespace) {
            super(BuiltInRegistries.ENTITY_TYPE, namespace);
        }

        public <E extends Entity> DeferredHolder<EntityType<?>, EntityType<E>> registerEntityType(
                String name, EntityType.EntityFactory<E> factory, MobCategory category,
                UnaryOperator<EntityType.Builder<E>> builderOperator) {
            Identifier id = id(name);
            DeferredHolder<EntityType<?>, EntityType<E>> holder = new DeferredHolder<>(id);
            queue(() -> {
                // builderOperator adjusts the builder made from the factory and category, and
                // build then fixes the type under its entity-type key.
                EntityType.Builder<E> builder = builderOperator.apply(EntityType.Builder.of(factory, category));
                EntityType<E> type = builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id));
                Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type);
                holder.bind(type);
            });
            return holder;
        }
    }
}
