package com.sysalin.sulfur.platform;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** A deferred holder over an item that is also usable anywhere an {@link ItemLike} is expected,
 *  resolving to the registered item once registered. */
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    /**
     * Package-private, so holders come only from DeferredRegister.Items.
     */
    DeferredItem(Identifier id) {
        super(id);
    }

    @Override
    public Item asItem() {
        // Throws like get() if used as an ItemLike before registration.
        return get();
    }
}
