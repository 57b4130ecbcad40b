/*
 * Turns the Winchester 1873's magazine, lever and hammer flags into a single string for model
 * selection, with the same order of checks as the Spencer selector. Each flag is read from the
 * stack's data components with false as the default, so an unset component never wins a branch.
 * The first true flag decides the result, and "not_cocked" is returned when none is set. Because
 * the record is empty, the unit codec accepts definitions without parameters.
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.item.gun.Winchester1873Item;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Single selector covering the Winchester 1873's states: magazine open takes
 * priority, then lever down, then hammer cocked, with "not_cocked" as the
 * fallback.
 */
public record Winchester1873StateItemModelProperty() implements SelectItemModelProperty<String> {
    public static final Codec<String> VALUE_CODEC = Codec.STRING;
    /**
     * The unit codec means decoding never fails on missing fields and always yields this empty
     * record.
     */
    public static final Type<Winchester1873StateItemModelProperty, String> TYPE =
            Type.create(MapCodec.unit(new Winchester1873StateItemModelProperty()), VALUE_CODEC);

    @Override
    public @Nullable String get(ItemStack itemStack, @Nullable ClientLevel level,
                                @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        // Null for any item that is not a Winchester 1873.
        if (!(itemStack.getItem() instanceof Winchester1873Item)) return null;
        if (itemStack.getOrDefault(SulfurDataComponents.TUBE_MAGAZINE_OPEN.get(), false)) return "magazine_open";
        if (itemStack.getOrDefault(SulfurDataComponents.LEVER_DOWN.get(), false)) return "lever_down";
        // Only consulted after the magazine and lever checks fail; with both closed and up, a
        // cocked hammer gives "cocked", otherwise the fallback below.
        if (itemStack.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false)) return "cocked";
        return "not_cocked";
    }

    @Override
    public Type<Winchester1873StateItemModelProperty, String> type() { return TYPE; }

    @Override
    public Codec<String> valueCodec() { return VALUE_CODEC; }
}
