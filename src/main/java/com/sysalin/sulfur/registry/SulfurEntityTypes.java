/*
 * Registers two entity types, a small projectile and a monster, through one entity register. A
 * fixed table maps each wave number to how many gunners it spawns.
 */
package com.sysalin.sulfur.registry;

import com.sysalin.sulfur.entity.GunnerEntity;
import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.platform.DeferredHolder;
import com.sysalin.sulfur.platform.DeferredRegister;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class SulfurEntityTypes {

    public static final DeferredRegister.Entities ENTITY_TYPES = DeferredRegister.createEntities("sulfur");

    /**
     * A 0.25-block cube with no loot table, tracked by clients within 4 chunks and synced every 10
     * ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HandCannonBulletEntity>> HAND_CANNON_BULLET = ENTITY_TYPES.registerEntityType(
            "hand_cannon_bullet",
            HandCannonBulletEntity::new,
            MobCategory.MISC,
            builder -> builder
                    .noLootTable()
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
    );

    /**
     * A 0.6 by 1.95 block body, tracked within 8 chunks, that never spawns on peaceful difficulty.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GunnerEntity>> GUNNER = ENTITY_TYPES.registerEntityType(
            "gunner",
            GunnerEntity::new,
            MobCategory.MONSTER,
            builder -> builder
                    .canSpawnFarFromPlayer()
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(8)
                    .notInPeaceful()
    );

    public static final int[] GUNNER_SPAWNS_PER_WAVE = { 0, 0, 1, 0, 1, 3, 1, 4 };

    /**
     * Negative waves give 0. Wave 5 gives 3, and wave 12 clamps to the last index and gives 4.
     */
    public static int gunnersForWave(int wave) {
        if (wave < 0) return 0;
        // Waves past the end of the table reuse its last entry
        int idx = Math.min(wave, GUNNER_SPAWNS_PER_WAVE.length - 1);
        return GUNNER_SPAWNS_PER_WAVE[idx];
    }
}
