// Stand-in for Minecraft's ItemArgument: parses an item id; any registered item parses.
package net.minecraft.commands.arguments.item;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class ItemArgument implements ArgumentType<ItemInput> {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> "Unknown item '" + id + "'");

    private final CommandBuildContext context;

    private ItemArgument(CommandBuildContext context) {
        this.context = context;
    }

    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument(context);
    }

    public static ItemInput getItem(CommandContext<?> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads only a bare id, unlike Minecraft's ItemArgument, which also parses a bracketed
        // component list after the id; here such text stays unread.
        String text = reader.readUnquotedString();
        Item item;
        try {
            item = context.items().getValue(Identifier.parse(text));
        } catch (IllegalArgumentException e) {
            item = null;
        }
        if (item == null) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, text);
        }
        return new ItemInput(context.items().wrapAsHolder(item));
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggestResource(this.context.items().entrySet().stream().map(entry -> entry.getKey().identifier()), builder);
    }
}
