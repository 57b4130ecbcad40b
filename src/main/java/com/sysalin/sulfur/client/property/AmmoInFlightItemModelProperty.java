/*
 * Item model condition that is true when a stack's RENDER_IN_FLIGHT data component is true, so
 * model JSON can switch appearance. The property has no fields, so its codec is a unit codec.
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record AmmoInFlightItemModelProperty() implements ConditionalItemModelProperty {
    public static final MapCodec<AmmoInFlightItemModelProperty> MAP_CODEC =
            MapCodec.unit(new AmmoInFlightItemModelProperty());

    @Override
    public boolean get(
            ItemStack item,
            @Nullable ClientLevel level,
            @Nullable LivingEntity owner,
            int seed,
            ItemDisplayContext displayContext
    ) {
        // A missing component reads as false, so stacks without it use the other model branch.
        return item.getOrDefault(SulfurDataComponents.RENDER_IN_FLIGHT.get(), false);
    }

    @Override
    public MapCodec<AmmoInFlightItemModelProperty> type() {
        return MAP_CODEC;
    }
}
