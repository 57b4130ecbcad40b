package com.sysalin.sulfur.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/**
 * Tooltip data carrying a details text shown while holding Shift.
 */
public record ShiftDetailsTooltip(Component details) implements TooltipComponent {
}
