/*
 * Three length classes, each with a float multiplier: short 1.15, medium 1.0, long 0.85.
 */
package com.sysalin.sulfur.item.gun;

public enum WeaponLength {
    SHORT(1.15F),
    MEDIUM(1.0F),
    LONG(0.85F);

    private final float multiplier;

    WeaponLength(float multiplier) {
        this.multiplier = multiplier;
    }

    public float multiplier() {
        return this.multiplier;
    }
}
