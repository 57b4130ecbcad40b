// Stand-in for Minecraft's ItemModelResolver: fills an item's render state with the model its shipped item definition chooses.
package net.minecraft.client.renderer.item;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Reads {@code items/<id>.json} once per item, with the {@code minecraft:model}, {@code minecraft:condition}
 * and {@code minecraft:select} model types and the property types registered by id. The chosen model is
 * recorded by its id; a missing definition, an unmatched select without fallback or a model file that is
 * not there leave none, where the game draws its missing model.
 */
public class ItemModelResolver {
    private final Map<Item, Optional<Model>> definitions = new HashMap<>();

    public void updateForLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, LivingEntity owner) {
        updateForTopItem(output, stack, displayContext, owner, owner);
    }

    public void updateForNonLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Entity entity) {
        updateForTopItem(output, stack, displayContext, entity, null);
    }

    private void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Entity entity,
            @Nullable LivingEntity owner) {
        output.clear();
        if (stack.isEmpty()) return;
        Model model = definitions.computeIfAbsent(stack.getItem(), ItemModelResolver::readDefinition).orElse(null);
        ClientLevel level = entity.level() instanceof ClientLevel clientLevel ? clientLevel : null;
        output.set(stack, model == null ? null : model.resolve(stack, level, owner, entity.getId(), displayContext));
    }

    /** An item model: picks the id of the model to draw. */
    private interface Model {
        @Nullable Identifier resolve(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext context);
    }

    private static Optional<Model> readDefinition(Item item) {
        // This stub finds the definition from the item's registry id, unlike Minecraft, which
        // looks it up by the stack's item_model component. So a stack whose component names
        // another definition still gets its own item's definition here.
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        JsonElement json = read("assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json");
        return Optional.ofNullable(json == null ? null : decode(json.getAsJsonObject().getAsJsonObject("model")));
    }

    private static @Nullable JsonElement read(String path) {
        try (InputStream in = ItemModelResolver.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Model decode(JsonObject json) {
        String type = Identifier.parse(json.get("type").getAsString()).toString();
        switch (type) {
            case "minecraft:model" -> {
                Identifier model = Identifier.parse(json.get("model").getAsString());
                boolean exists = read("assets/" + model.getNamespace() + "/models/" + model.getPath() + ".json") != null;
                return (stack, level, owner, seed, context) -> exists ? model : null;
            }
            case "minecraft:condition" -> {
                ConditionalItemModelProperty property = ConditionalItemModelProperties.decode(json);
                Model onTrue = decode(json.getAsJsonObject("on_true"));
                Model onFalse = decode(json.getAsJsonObject("on_false"));
                return (stack, level, owner, seed, context) ->
                        (property.get(stack, level, owner, seed, context) ? onTrue : onFalse).resolve(stack, level, owner, seed, context);
            }
            case "minecraft:select" -> {
                return select(SelectItemModelProperties.decode(json), json);
            }
            // This stub refuses the other model types Minecraft defines, such as range_dispatch,
            // composite, special and empty, with an exception, where the game decodes them.
            default -> throw new IllegalArgumentException("Unknown item model type " + type);
        }
    }

    /** Each case's {@code when} is read with the property type's value codec. */
    private static <T> Model select(SelectItemModelProperty<T> property, JsonObject json) {
        Map<T, Model> cases = new HashMap<>();
        for (JsonElement entry : json.getAsJsonArray("cases")) {
            JsonObject selectCase = entry.getAsJsonObject();
            // This stub reads each when as a single value, unlike the game, which also accepts a
            // list of values for one case.
            cases.put(property.type().valueCodec().decode(selectCase.get("when")), decode(selectCase.getAsJsonObject("model")));
        }
        Model fallback = json.has("fallback") ? decode(json.getAsJsonObject("fallback")) : null;
        return (stack, level, owner, seed, context) -> {
            Model chosen = cases.getOrDefault(property.get(stack, level, owner, seed, context), fallback);
            return chosen == null ? null : chosen.resolve(stack, level, owner, seed, context);
        };
    }
}
