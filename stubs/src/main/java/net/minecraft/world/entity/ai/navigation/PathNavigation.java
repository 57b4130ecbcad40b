// Stand-in for Minecraft's PathNavigation: walks a mob in a straight line toward its goal.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class PathNavigation {
    /** Blocks per tick for each point of movement speed: the stand-in's plain walking model. */
    private static final double BLOCKS_PER_TICK_PER_SPEED = 0.5;

    private final Mob mob;
    private @Nullable Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.goal = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // Always true here; Minecraft's moveTo returns false when no path can be found.
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public boolean isDone() {
        return goal == null;
    }

    public void stop() {
        goal = null;
    }

    /** Sets the mob's horizontal motion toward the goal; the goal is reached within half a block. */
    public void tick() {
        if (goal == null) return;
        Vec3 toGoal = goal.subtract(mob.position()).multiply(1, 0, 1);
        if (toGoal.length() < 0.5) {
            stop();
            return;
        }
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * BLOCKS_PER_TICK_PER_SPEED;
        Vec3 step = toGoal.normalize().scale(Math.min(speed, toGoal.length()));
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
    }
}
