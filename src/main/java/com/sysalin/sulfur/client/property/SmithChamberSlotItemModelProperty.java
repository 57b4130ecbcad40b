/*
 * Picks one of two model variants for a single chamber of a Smith cylinder, chosen by the `slot`
 * number given in the model definition. Each time the item is drawn, `get` asks `CylinderData`
 * whether that slot holds powder or a bullet and answers "loaded" or "empty". `SELF_CODEC` reads
 * the slot number from the model file, and `TYPE` pairs that codec with the plain string codec for
 * the case values.
 */
package com.sysalin.sulfur.client.property;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.sysalin.sulfur.item.gun.CylinderData;
import com.sysalin.sulfur.item.gun.SmithCylinderItem;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Select property for the Smith cylinder models: reports "loaded" when the
 * given chamber slot holds powder or a bullet, "empty" otherwise.
 */
public record SmithChamberSlotItemModelProperty(int slot) implements SelectItemModelProperty<String> {
    public static final Codec<String> VALUE_CODEC = Codec.STRING;
    /**
     * Reads a required integer field "slot" from the model definition and builds the record from
     * it, so one model file can declare a selector per chamber.
     */
    public static final MapCodec<SmithChamberSlotItemModelProperty> SELF_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.INT.fieldOf("slot").forGetter(SmithChamberSlotItemModelProperty::slot)
            ).apply(i, SmithChamberSlotItemModelProperty::new));

    public static final Type<SmithChamberSlotItemModelProperty, String> TYPE =
            Type.create(SELF_CODEC, VALUE_CODEC);

    @Override
    public @Nullable String get(ItemStack itemStack, @Nullable ClientLevel level,
                                @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        // Any other item gets null rather than a state string, so this selector only reports
        // values for Smith cylinders.
        if (!(itemStack.getItem() instanceof SmithCylinderItem)) return null;
        // Either charge alone counts as loaded: a chamber with powder but no bullet still shows
        // "loaded", and only a chamber with neither shows "empty".
        return (CylinderData.hasPowder(itemStack, slot) || CylinderData.hasBullet(itemStack, slot))
                ? "loaded" : "empty";
    }

    @Override
    public Type<SmithChamberSlotItemModelProperty, String> type() { return TYPE; }

    @Override
    public Codec<String> valueCodec() { return VALUE_CODEC; }
}
