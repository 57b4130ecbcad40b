/*
 * Select item model property that exposes the SERPENTINE_STAGE component as a string, so a model
 * can pick one variant per stage. It applies to any item carrying the component.
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record FuseStageItemModelProperty() implements SelectItemModelProperty<String> {
    public static final Codec<String> VALUE_CODEC = Codec.STRING;
    public static final SelectItemModelProperty.Type<FuseStageItemModelProperty, String> TYPE =
            SelectItemModelProperty.Type.create(MapCodec.unit(new FuseStageItemModelProperty()), VALUE_CODEC);

    @Override
    public @Nullable String get(ItemStack item, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        // A stack without the component reads as stage 0.
        int stage = item.getOrDefault(SulfurDataComponents.SERPENTINE_STAGE.get(), 0);
        // Zero or negative stages give null, so only positive stages produce a value. Stage 3
        // yields "3".
        if (stage <= 0) {
            return null;
        }
        return String.valueOf(stage);
    }

    @Override
    public SelectItemModelProperty.Type<FuseStageItemModelProperty, String> type() {
        return TYPE;
    }

    @Override
    public Codec<String> valueCodec() {
        return VALUE_CODEC;
    }
}
