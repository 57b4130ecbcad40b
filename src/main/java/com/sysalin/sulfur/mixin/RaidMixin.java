package com.sysalin.sulfur.mixin;

import com.sysalin.sulfur.entity.GunnerEntity;
import com.sysalin.sulfur.registry.SulfurEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds Gunners to each raid group spawned by {@link Raid#spawnGroup}. The number per wave comes
 * from {@link SulfurEntityTypes#gunnersForWave}, and every gunner joins through the raid's own
 * {@link Raid#joinRaid}.
 */
@Mixin(Raid.class)
public abstract class RaidMixin {

    @Shadow public abstract int getGroupsSpawned();
    @Shadow public abstract void joinRaid(ServerLevel level, int group, Raider raider, @Nullable BlockPos restrictionCenter, boolean silent);

    /** Appended to the end of {@link Raid#spawnGroup}. */
    @Inject(method = "spawnGroup", at = @At("TAIL"))
    private void sulfur$spawnGunnerGroup(ServerLevel level, BlockPos restrictionCenter, CallbackInfo ci) {
        // Read after vanilla's spawnGroup has run, so this is the wave number of the group just
        // spawned.
        int wave = this.getGroupsSpawned();
        int gunnerCount = SulfurEntityTypes.gunnersForWave(wave);
        for (int i = 0; i < gunnerCount; i++) {
            // Created with the event spawn reason, like other raid-spawned members; no position is
            // set here, joinRaid handles placement.
            GunnerEntity gunner = SulfurEntityTypes.GUNNER.get().create(level, EntitySpawnReason.EVENT);
            // A failed create would fail again for every remaining gunner, so the loop stops
            // instead of retrying.
            if (gunner == null) break;
            // Joining through the raid's own method keeps gunners counted in that wave's raider
            // set; false means not silent.
            this.joinRaid(level, wave, gunner, restrictionCenter, false);
        }
    }
}
