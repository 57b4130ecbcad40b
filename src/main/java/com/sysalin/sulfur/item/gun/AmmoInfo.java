/*
 * Pairs an ammo stack with the damage and velocity listed for it.
 */
package com.sysalin.sulfur.item.gun;

import net.minecraft.world.item.ItemStack;

public record AmmoInfo(ItemStack stack, float damage, float velocity) {
}
