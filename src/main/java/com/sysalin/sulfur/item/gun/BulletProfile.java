package com.sysalin.sulfur.item.gun;

public record BulletProfile(float velocity, float spreadDegrees) {
}
