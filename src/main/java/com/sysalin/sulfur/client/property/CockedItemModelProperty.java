/*
 * Item model condition that is true only for the six flintlock and percussion hammer guns whose
 * HAMMER_COCKED component is true. Any other item reports false even if it carries that component.
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.item.gun.FlintlockMusketItem;
import com.sysalin.sulfur.item.gun.FlintlockMusketoonItem;
import com.sysalin.sulfur.item.gun.FlintlockPistolItem;
import com.sysalin.sulfur.item.gun.PercussionMusketItem;
import com.sysalin.sulfur.item.gun.PercussionMusketoonItem;
import com.sysalin.sulfur.item.gun.PercussionPistolItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record CockedItemModelProperty() implements ConditionalItemModelProperty {
    public static final MapCodec<CockedItemModelProperty> MAP_CODEC = MapCodec.unit(new CockedItemModelProperty());

    @Override
    public boolean get(
            ItemStack item,
            @Nullable ClientLevel level,
            @Nullable LivingEntity owner,
            int seed,
            ItemDisplayContext displayContext
    ) {
        // instanceof also accepts subclasses of these six item classes.
        boolean cockedHammerGun = item.getItem() instanceof FlintlockPistolItem
                || item.getItem() instanceof FlintlockMusketItem
                || item.getItem() instanceof FlintlockMusketoonItem
                || item.getItem() instanceof PercussionPistolItem
                || item.getItem() instanceof PercussionMusketItem
                || item.getItem() instanceof PercussionMusketoonItem;
        // The type check short-circuits, so the component is only read for the listed guns. A
        // missing component counts as uncocked.
        return cockedHammerGun && item.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    public MapCodec<CockedItemModelProperty> type() {
        return MAP_CODEC;
    }
}
