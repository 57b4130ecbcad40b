package com.sysalin.sulfur.client.mixin;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the id mapper of {@link ConditionalItemModelProperties}, so the mod's conditional item
 * model properties can be registered under their own ids.
 */
@Mixin(ConditionalItemModelProperties.class)
public interface ConditionalItemModelPropertiesAccessor {

    /**
     * Mixin replaces this body with a read of the private static field.
     */
    @Accessor("ID_MAPPER")
    static ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ConditionalItemModelProperty>> sulfur$getIdMapper() {
        // Only reached if the mixin was not applied.
        throw new AssertionError("mixin not applied");
    }
}
