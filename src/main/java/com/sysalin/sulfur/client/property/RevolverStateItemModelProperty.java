/*
 * Select item model property that describes a ColtRevolverItem or SmithRevolverItem stack as one
 * of five states, built from three components. The open flag is checked first, then whether a
 * cylinder is present. The hammer only matters for a closed revolver with its cylinder.
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.item.gun.ColtRevolverItem;
import com.sysalin.sulfur.item.gun.SmithRevolverItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record RevolverStateItemModelProperty() implements SelectItemModelProperty<String> {
    public static final Codec<String> VALUE_CODEC = Codec.STRING;
    public static final SelectItemModelProperty.Type<RevolverStateItemModelProperty, String> TYPE =
            SelectItemModelProperty.Type.create(MapCodec.unit(new RevolverStateItemModelProperty()), VALUE_CODEC);

    @Override
    public @Nullable String get(ItemStack item, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        if (!(item.getItem() instanceof ColtRevolverItem) && !(item.getItem() instanceof SmithRevolverItem)) {
            return null;
        }
        boolean cocked = item.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        boolean open = item.getOrDefault(SulfurDataComponents.REVOLVER_OPEN.get(), false);
        // Unlike the other flags, a missing REVOLVER_HAS_CYLINDER component counts as true. A
        // revolver stack with none of these components therefore reads "not_cocked".
        boolean hasCylinder = item.getOrDefault(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
        // An open revolver ignores the hammer: open, cylinderless and cocked still gives
        // "open_without_cylinder".
        if (open) {
            return hasCylinder ? "open_with_cylinder" : "open_without_cylinder";
        }
        // A closed revolver without a cylinder also ignores the hammer.
        if (!hasCylinder) {
            return "closed_without_cylinder";
        }
        return cocked ? "cocked" : "not_cocked";
    }

    @Override
    public SelectItemModelProperty.Type<RevolverStateItemModelProperty, String> type() {
        return TYPE;
    }

    @Override
    public Codec<String> valueCodec() {
        return VALUE_CODEC;
    }
}
