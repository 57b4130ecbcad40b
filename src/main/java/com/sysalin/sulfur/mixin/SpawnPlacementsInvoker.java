/*
 * Gives outside code a static handle to SpawnPlacements' register method through a Mixin invoker.
 */
package com.sysalin.sulfur.mixin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link SpawnPlacements}' {@code register}, so
 * {@link com.sysalin.sulfur.registry.SulfurEntityTypes} can attach spawn rules with its own
 * predicate.
 */
@Mixin(SpawnPlacements.class)
public interface SpawnPlacementsInvoker {

    /**
     * Mixin replaces this body with a call to the target register, so the entity type, placement
     * type, heightmap and predicate go straight through.
     */
    @Invoker("register")
    static <T extends Mob> void sulfur$register(EntityType<T> type, SpawnPlacementType spawnType,
                                                Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {
        // Reached only when the mixin was not applied, so a misconfiguration fails at the first
        // call instead of silently doing nothing.
        throw new AssertionError("mixin not applied");
    }
}
