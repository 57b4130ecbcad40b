/*
 * Select item model property that maps a HenryRifleItem stack to one of four model states. The
 * checks run in priority order: an open tube magazine beats a lowered lever, and both beat the
 * hammer. So a stack with the magazine open and the hammer cocked still reports "magazine_open".
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.item.gun.HenryRifleItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record HenryRifleStateItemModelProperty() implements SelectItemModelProperty<String> {
    public static final Codec<String> VALUE_CODEC = Codec.STRING;
    public static final SelectItemModelProperty.Type<HenryRifleStateItemModelProperty, String> TYPE =
            SelectItemModelProperty.Type.create(MapCodec.unit(new HenryRifleStateItemModelProperty()), VALUE_CODEC);

    @Override
    public @Nullable String get(ItemStack item, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        // Other items give null.
        if (!(item.getItem() instanceof HenryRifleItem)) {
            return null;
        }
        if (item.getOrDefault(SulfurDataComponents.TUBE_MAGAZINE_OPEN.get(), false)) {
            return "magazine_open";
        }
        if (item.getOrDefault(SulfurDataComponents.LEVER_DOWN.get(), false)) {
            return "lever_down";
        }
        // Reached only with the magazine closed and the lever up. A missing HAMMER_COCKED
        // component means "not_cocked".
        return item.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false) ? "cocked" : "not_cocked";
    }

    @Override
    public SelectItemModelProperty.Type<HenryRifleStateItemModelProperty, String> type() {
        return TYPE;
    }

    @Override
    public Codec<String> valueCodec() {
        return VALUE_CODEC;
    }
}
