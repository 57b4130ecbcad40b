package com.sysalin.sulfur.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;

/**
 * Filled by GunnerRenderer.extractRenderState each frame and read by GunnerModel.setupAnim.
 */
@Environment(EnvType.CLIENT)
public class GunnerRenderState extends IllagerRenderState {
    /**
     * 0 = normal illager arm pose, 1 = full aiming pose; the model blends
     * between them by this value.
     */
    public float pistolRaiseProgress;

    /**
     * Whether the held gun needs two hands: when true, the second arm swings
     * across to brace the gun instead of hanging free at the side.
     */
    public boolean twoHandedGrip;
}
