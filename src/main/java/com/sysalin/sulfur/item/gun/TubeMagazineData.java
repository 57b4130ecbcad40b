package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Static helpers that pack a tubular magazine's queue into two int data components
 * (TUBE_MAGAZINE_COUNT + TUBE_MAGAZINE_IRON_MASK). Bit i of the mask is set iff the i-th
 * round from the front of the tube is iron. New rounds append at the back; popFront takes
 * one round from the front.
 */
public final class TubeMagazineData {
    /**
     * Static helpers only.
     */
    private TubeMagazineData() {}

    private static int ironMask(ItemStack stack) {
        return stack.getOrDefault(SulfurDataComponents.TUBE_MAGAZINE_IRON_MASK.get(), 0);
    }

    public static int getCount(ItemStack stack) {
        return stack.getOrDefault(SulfurDataComponents.TUBE_MAGAZINE_COUNT.get(), 0);
    }

    public static boolean isFull(ItemStack stack, int capacity) {
        return getCount(stack) >= capacity;
    }

    public static boolean isEmpty(ItemStack stack) {
        return getCount(stack) <= 0;
    }

    /** Push a round onto the back of the tube magazine. Does nothing when already at capacity. */
    public static void addRound(ItemStack stack, boolean iron, int capacity) {
        int count = getCount(stack);
        if (count >= capacity) return;
        if (iron) {
            stack.set(SulfurDataComponents.TUBE_MAGAZINE_IRON_MASK.get(), ironMask(stack) | (1 << count));
        }
        stack.set(SulfurDataComponents.TUBE_MAGAZINE_COUNT.get(), count + 1);
    }

    /**
     * Remove a round from the front of the tube magazine and return whether it was iron.
     */
    public static boolean popFront(ItemStack stack) {
        boolean iron = (ironMask(stack) & 1) != 0;
        int count = getCount(stack);
        // Unsigned shift moves the next round to bit 0 and keeps the mask from filling with sign
        // bits.
        stack.set(SulfurDataComponents.TUBE_MAGAZINE_IRON_MASK.get(), ironMask(stack) >>> 1);
        stack.set(SulfurDataComponents.TUBE_MAGAZINE_COUNT.get(), Math.max(0, count - 1));
        return iron;
    }
}
