// Stand-in for Minecraft's ItemStackRenderState: the stack an item model is drawn from, and the model chosen for it.
package net.minecraft.client.renderer.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    private @Nullable Identifier model;

    public void clear() {
        stack = ItemStack.EMPTY;
        model = null;
    }

    void set(ItemStack stack, @Nullable Identifier model) {
        this.stack = stack;
        this.model = model;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public ItemStack getStack() {
        return stack;
    }

    /** The model the item's definition chose; null where the game draws its missing model. */
    public @Nullable Identifier getModel() {
        return model;
    }
}
