package com.sysalin.sulfur.client.property;

import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.client.state.AimingClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * True while the local player aims, for stacks that player holds; other holders and stacks with no
 * owner read false. The unit codec means this property takes no fields.
 */
public record AimingItemModelProperty() implements ConditionalItemModelProperty {
    /**
     * The record has no fields, so this one shared instance stands for every use.
     */
    public static final MapCodec<AimingItemModelProperty> MAP_CODEC =
            MapCodec.unit(new AimingItemModelProperty());

    @Override
    public boolean get(
            ItemStack item,
            @Nullable ClientLevel level,
            @Nullable LivingEntity owner,
            int seed,
            ItemDisplayContext displayContext
    ) {
        // A null owner reads false. The identity check keeps other players and mobs holding the
        // same gun from showing the aimed model, since the aiming state is the local player's.
        return owner != null && owner == Minecraft.getInstance().player && AimingClientState.isAiming();
    }

    @Override
    public MapCodec<AimingItemModelProperty> type() {
        return MAP_CODEC;
    }
}
