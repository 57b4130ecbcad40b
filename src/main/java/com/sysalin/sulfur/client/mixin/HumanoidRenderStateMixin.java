/*
 * Adds a kick pitch in degrees to every HumanoidRenderState and exposes it through KickSwayHolder,
 * so code holding only the render state can store and read it.
 */
package com.sysalin.sulfur.client.mixin;

import com.sysalin.sulfur.client.state.KickSwayHolder;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(HumanoidRenderState.class)
public class HumanoidRenderStateMixin implements KickSwayHolder {
    /**
     * A float field, so it reads 0 until something sets it.
     */
    @Unique
    private float sulfur$kickPitchDeg;

    @Override
    public float sulfur$getKickPitchDeg() {
        return this.sulfur$kickPitchDeg;
    }

    @Override
    public void sulfur$setKickPitchDeg(float deg) {
        this.sulfur$kickPitchDeg = deg;
    }
}
