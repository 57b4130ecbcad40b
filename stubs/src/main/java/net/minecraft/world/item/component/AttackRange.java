// Stand-in for Minecraft's AttackRange component: how near and how far an item reaches in melee.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record AttackRange(float minRange, float maxRange) {
    /** Whether a point is between the least and the greatest reach from the attacker's eyes. */
    public boolean isInRange(LivingEntity attacker, Vec3 point) {
        double distance = attacker.getEyePosition().distanceTo(point);
        return distance >= minRange && distance <= maxRange;
    }
}
