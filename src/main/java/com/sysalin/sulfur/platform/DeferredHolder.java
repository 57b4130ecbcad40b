package com.sysalin.sulfur.platform;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** A supplier that is empty until its {@link DeferredRegister} is {@code register()}-ed, then
 *  yields the registered object. Reading it earlier fails loudly rather than returning null. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    /**
     * Null until bind; this null is what get() treats as "not registered yet".
     */
    private T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // Read once into a local so the null check and the return see the same value.
        T holder = value;
        if (holder == null) {
            throw new IllegalStateException("Registry entry " + id
                + " read before its DeferredRegister was registered - call DeferredRegister#register() from the mod initializer first");
        }
        return holder;
    }
}
