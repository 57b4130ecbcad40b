package com.sysalin.sulfur.item;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Shared class for items that exist in the registry but are not implemented yet.
 * Its tooltip carries a localized details text.
 */
public class ComingSoonItem extends Item {
    public ComingSoonItem(Properties properties) {
        super(properties);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack itemStack) {
        // Every such item shows the same shared details text, whatever the stack.
        return Optional.of(new ShiftDetailsTooltip(Component.translatable("item.sulfur.coming_soon.details")));
    }
}
