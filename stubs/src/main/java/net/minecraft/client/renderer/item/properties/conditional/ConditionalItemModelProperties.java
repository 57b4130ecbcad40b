// Stand-in for Minecraft's ConditionalItemModelProperties: the property types item models may name, by id.
package net.minecraft.client.renderer.item.properties.conditional;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

import org.jspecify.annotations.Nullable;

public final class ConditionalItemModelProperties {
    private static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ConditionalItemModelProperty>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private ConditionalItemModelProperties() {
    }

    /** The property type an item model's {@code property} id names, as models are read. */
    public static @Nullable MapCodec<? extends ConditionalItemModelProperty> byId(Identifier id) {
        return ID_MAPPER.getValue(id);
    }
}
