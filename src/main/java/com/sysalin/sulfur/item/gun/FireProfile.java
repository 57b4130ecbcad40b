package com.sysalin.sulfur.item.gun;

/**
 * Shared per-weapon fire tuning: chance to mis-fire and recoil strength.
 */
public record FireProfile(float misfireChance, float recoilStrength) {
}
