package com.sysalin.sulfur.client.mixin;

import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the id mapper of {@link SelectItemModelProperties}, so the mod's select item model
 * properties can be registered under their own ids.
 */
@Mixin(SelectItemModelProperties.class)
public interface SelectItemModelPropertiesAccessor {

    /**
     * Mixin replaces this body with a read of the private static field.
     */
    @Accessor("ID_MAPPER")
    static ExtraCodecs.LateBoundIdMapper<Identifier, SelectItemModelProperty.Type<?, ?>> sulfur$getIdMapper() {
        // Only reached if the mixin was not applied.
        throw new AssertionError("mixin not applied");
    }
}
