/*
 * Item tag key "sulfur:ignition_sources". The key lists no items itself; its members come from tag
 * data loaded under that identifier.
 */
package com.sysalin.sulfur.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class SulfurItemTags {
    public static final TagKey<Item> IGNITION_SOURCES = TagKey.create(
            Registries.ITEM, Identifier.fromNamespaceAndPath("sulfur", "ignition_sources"));
}
