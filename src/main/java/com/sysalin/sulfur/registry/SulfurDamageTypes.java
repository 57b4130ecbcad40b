/*
 * Keys naming two sulfur damage types, "bullet" and "chain_fire". They hold no damage settings;
 * those are looked up in the damage type registry by key.
 */
package com.sysalin.sulfur.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class SulfurDamageTypes {
    public static final ResourceKey<DamageType> BULLET = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("sulfur", "bullet"));
    public static final ResourceKey<DamageType> CHAIN_FIRE = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("sulfur", "chain_fire"));
}
