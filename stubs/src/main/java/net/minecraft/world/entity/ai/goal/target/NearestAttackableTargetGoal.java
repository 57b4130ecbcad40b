// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest attackable entity of a kind within follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private static final int RANDOM_INTERVAL = 10;

    private final Class<T> targetType;
    private @Nullable LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextInt(reducedTickDelay(RANDOM_INTERVAL)) != 0) return false;
        double range = getFollowDistance();
        // The search box here is range tall as well as wide; Minecraft limits it to 4 blocks
        // vertically.
        target = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range),
                        entity -> canAttack(entity) && mob.distanceToSqr(entity) <= range * range
                                && (!mustSee || mob.getSensing().hasLineOfSight(entity))).stream()
                .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return target != null;
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
