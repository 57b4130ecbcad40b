// Stand-in for Minecraft's CommandBuildContext: the registries command arguments look things up in.
package net.minecraft.commands;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public record CommandBuildContext(Registry<Item> items) {
}
