// Stand-in for Minecraft's SelectItemModelProperties: the select property types item models may name, by id.
package net.minecraft.client.renderer.item.properties.select;

import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class SelectItemModelProperties {
    /**
     * Nothing fills this here, while Minecraft registers its built-in properties into it.
     */
    private static final ExtraCodecs.LateBoundIdMapper<Identifier, SelectItemModelProperty.Type<?, ?>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private SelectItemModelProperties() {
    }

    /** Reads the property of a select item model: the type its {@code property} id names, from the object's fields. */
    public static SelectItemModelProperty<?> decode(JsonObject json) {
        Identifier id = Identifier.parse(json.get("property").getAsString());
        SelectItemModelProperty.Type<?, ?> type = ID_MAPPER.getValue(id);
        if (type == null) throw new IllegalArgumentException("Unknown select property " + id);
        return type.codec().decode(json);
    }
}
