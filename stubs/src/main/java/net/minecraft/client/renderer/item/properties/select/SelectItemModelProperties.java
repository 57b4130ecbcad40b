// Stand-in for Minecraft's SelectItemModelProperties: the select property types item models may name, by id.
package net.minecraft.client.renderer.item.properties.select;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

import org.jspecify.annotations.Nullable;

public final class SelectItemModelProperties {
    private static final ExtraCodecs.LateBoundIdMapper<Identifier, SelectItemModelProperty.Type<?, ?>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private SelectItemModelProperties() {
    }

    /** The property type an item model's {@code property} id names, as models are read. */
    public static SelectItemModelProperty.@Nullable Type<?, ?> byId(Identifier id) {
        return ID_MAPPER.getValue(id);
    }
}
