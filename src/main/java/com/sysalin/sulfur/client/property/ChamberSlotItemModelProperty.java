/*
 * Select item model property that reports what one numbered cylinder chamber holds, so a model can
 * pick a look per chamber. The slot index comes from the model definition through SELF_CODEC. The
 * value is read from CylinderData, and only for ColtCylinderItem stacks.
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.sysalin.sulfur.item.gun.ColtCylinderItem;
import com.sysalin.sulfur.item.gun.CylinderData;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record ChamberSlotItemModelProperty(int slot) implements SelectItemModelProperty<String> {
    public static final Codec<String> VALUE_CODEC = Codec.STRING;
    /**
     * The model definition must give an integer "slot" field, which is passed unchanged to the
     * CylinderData lookups.
     */
    public static final MapCodec<ChamberSlotItemModelProperty> SELF_CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.INT.fieldOf("slot").forGetter(ChamberSlotItemModelProperty::slot)
            ).apply(instance, ChamberSlotItemModelProperty::new)
    );
    public static final SelectItemModelProperty.Type<ChamberSlotItemModelProperty, String> TYPE =
            SelectItemModelProperty.Type.create(SELF_CODEC, VALUE_CODEC);

    @Override
    public @Nullable String get(ItemStack item, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        // Other items give null, so they produce no chamber value.
        if (!(item.getItem() instanceof ColtCylinderItem)) {
            return null;
        }
        // Emptiness is checked first, so the metal choice is only made for a loaded chamber. Any
        // loaded bullet that is not iron reports as "copper".
        if (!CylinderData.hasBullet(item, this.slot)) {
            return "empty";
        }
        return CylinderData.hasIronBullet(item, this.slot) ? "iron" : "copper";
    }

    @Override
    public SelectItemModelProperty.Type<ChamberSlotItemModelProperty, String> type() {
        return TYPE;
    }

    @Override
    public Codec<String> valueCodec() {
        return VALUE_CODEC;
    }
}
