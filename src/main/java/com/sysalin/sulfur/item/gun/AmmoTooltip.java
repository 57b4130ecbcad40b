package com.sysalin.sulfur.item.gun;

import java.util.List;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/**
 * Tooltip data attached to guns: whether the gun is two-handed, whether it
 * needs an ignition source, whether it is loaded with loose powder, and the
 * ammo it accepts.
 */
public record AmmoTooltip(boolean twoHanded, boolean ignitionRequired, boolean loosePowder,
                          List<AmmoInfo> ammo) implements TooltipComponent {
}
