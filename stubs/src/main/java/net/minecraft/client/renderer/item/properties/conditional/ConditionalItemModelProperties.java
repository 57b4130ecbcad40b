// Stand-in for Minecraft's ConditionalItemModelProperties: the property types item models may name, by id.
package net.minecraft.client.renderer.item.properties.conditional;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class ConditionalItemModelProperties {
    /**
     * Nothing fills this here, while Minecraft registers its built-in properties into it.
     */
    private static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ConditionalItemModelProperty>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private ConditionalItemModelProperties() {
    }

    /** Reads a condition of an item model: the type its {@code property} id names, from the object's fields. */
    public static ConditionalItemModelProperty decode(JsonObject json) {
        Identifier id = Identifier.parse(json.get("property").getAsString());
        MapCodec<? extends ConditionalItemModelProperty> codec = ID_MAPPER.getValue(id);
        if (codec == null) throw new IllegalArgumentException("Unknown condition property " + id);
        return codec.decode(json);
    }
}
