/*
 * Runs a GunnerPatrolSpawner after ServerLevel's own custom spawners, on each tickCustomSpawners
 * call, but only in the Overworld. Each level instance creates its spawner lazily and keeps it, so
 * any state the spawner holds persists across ticks for that level.
 */
package com.sysalin.sulfur.mixin;

import com.sysalin.sulfur.entity.GunnerPatrolSpawner;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {
    
    @Unique
    private GunnerPatrolSpawner sulfur$gunnerPatrolSpawner;

    @Inject(method = "tickCustomSpawners", at = @At("TAIL"))
    private void sulfur$tickGunnerPatrolSpawner(boolean spawnEnemies, CallbackInfo ci) {
        ServerLevel level = (ServerLevel)(Object)this;
        // Other dimensions return before a spawner is ever created.
        if (level.dimension() != Level.OVERWORLD) return;
        
        if (sulfur$gunnerPatrolSpawner == null) {
            sulfur$gunnerPatrolSpawner = new GunnerPatrolSpawner();
        }
        // The spawnEnemies flag is passed through unchanged.
        sulfur$gunnerPatrolSpawner.tick(level, spawnEnemies);
    }
}
