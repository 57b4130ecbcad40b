// Stand-in for Minecraft's FuelValues: how long each item burns in a furnace.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class FuelValues {
    private final Map<Item, Integer> values;

    private FuelValues(Map<Item, Integer> values) {
        this.values = Map.copyOf(values);
    }

    public boolean isFuel(ItemStack stack) {
        return values.containsKey(stack.getItem());
    }

    public int burnDuration(ItemStack stack) {
        return stack.isEmpty() ? 0 : values.getOrDefault(stack.getItem(), 0);
    }

    public static class Builder {
        private final Map<Item, Integer> values = new HashMap<>();

        /**
         * Stores every item, unlike Minecraft's builder, which skips items whose feature flags are
         * not enabled.
         */
        public Builder add(ItemLike item, int burnTicks) {
            values.put(item.asItem(), burnTicks);
            return this;
        }

        public FuelValues build() {
            return new FuelValues(values);
        }
    }
}
