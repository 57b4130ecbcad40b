// Stand-in for Minecraft's LookControl: turns a mob toward a point, a limited step per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class LookControl {
    private final Mob mob;
    private @Nullable Vec3 wanted;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getEyePosition(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(Vec3 target, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wanted = target;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
    }

    public void tick() {
        if (wanted == null) return;
        Vec3 delta = wanted.subtract(mob.getEyePosition());
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(delta.y, delta.horizontalDistance()) * Mth.RAD_TO_DEG);
        // This turns the body yaw; Minecraft's LookControl turns the head yaw instead.
        mob.setYRot(Mth.approachDegrees(mob.getYRot(), yaw, yMaxRotSpeed));
        mob.setXRot(Mth.approachDegrees(mob.getXRot(), pitch, xMaxRotAngle));
        wanted = null;
    }
}
