/*
 * Select item model property that gives a SharpsRifleItem stack one of three model states. An open
 * breech reports "open" whatever the hammer state. Otherwise HAMMER_COCKED picks "cocked" or
 * "not_cocked". Missing components read as false, and other items give null.
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.item.gun.SharpsRifleItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record SharpsRifleStateItemModelProperty() implements SelectItemModelProperty<String> {
    public static final Codec<String> VALUE_CODEC = Codec.STRING;
    public static final SelectItemModelProperty.Type<SharpsRifleStateItemModelProperty, String> TYPE =
            SelectItemModelProperty.Type.create(MapCodec.unit(new SharpsRifleStateItemModelProperty()), VALUE_CODEC);

    @Override
    public @Nullable String get(ItemStack item, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        // The type check runs first, so components are only read from Sharps rifle stacks.
        if (!(item.getItem() instanceof SharpsRifleItem)) {
            return null;
        }
        if (item.getOrDefault(SulfurDataComponents.BREECH_OPEN.get(), false)) {
            return "open";
        }
        return item.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false) ? "cocked" : "not_cocked";
    }

    @Override
    public SelectItemModelProperty.Type<SharpsRifleStateItemModelProperty, String> type() {
        return TYPE;
    }

    @Override
    public Codec<String> valueCodec() {
        return VALUE_CODEC;
    }
}
