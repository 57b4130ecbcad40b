package com.sysalin.sulfur.client;

import com.sysalin.sulfur.client.state.KickSwayHolder;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Third-person arm poses for held guns: one-handed pistol hold, two-handed hold
 * and the charging brace, with the recoil kick from the render state added on top.
 */
public final class PistolArmPoseParams {

    /**
     * Pitch tilt per degree of recoil for third-person poses, used by callers outside this class.
     */
    public static final float THIRD_PERSON_RECOIL_TILT_PER_DEGREE = 0.6F;

    private PistolArmPoseParams() {}

    /** One-handed shooting: the holding arm points forward along the head's aim. */
    public static void applyPistolHold(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        ModelPart holdingArm = model.getArm(arm);
        // Sign flip so the yaw offset mirrors between arms: right arm gets -0.3 rad, left arm +0.3
        // rad.
        int invert = arm == HumanoidArm.RIGHT ? 1 : -1;
        // Adding the head yaw keeps the arm following where the player looks.
        holdingArm.yRot = -0.3f * invert + model.head.yRot;
        // -HALF_PI points the arm straight forward; the head pitch is added so it aims up and down
        // with the view, and the extra 0.1 rad lowers it slightly.
        holdingArm.xRot = -Mth.HALF_PI + model.head.xRot + 0.1f;

        // Recoil tilt — only the holding arm kicks.
        applyThirdPersonKick(holdingArm, state);
    }

    /**
     * Two-handed shooting: the main arm points forward along the head's aim and the
     * off-hand arm swings inward by 0.6 to meet it.
     */
    public static void applyTwoHandedHold(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        boolean mainIsRight = arm == HumanoidArm.RIGHT;
        ModelPart mainArm = mainIsRight ? model.rightArm : model.leftArm;
        ModelPart offArm = mainIsRight ? model.leftArm : model.rightArm;
        mainArm.yRot = (mainIsRight ? -0.3f : 0.3f) + model.head.yRot;
        // The off arm's yaw is twice the main arm's offset, with the opposite sign, so it crosses
        // the body toward the gun. For the right hand that is main -0.3 and off +0.6, relative to
        // the head.
        offArm.yRot = (mainIsRight ? 0.6f : -0.6f) + model.head.yRot;
        mainArm.xRot = -Mth.HALF_PI + model.head.xRot + 0.1f;
        // -1.5 is a little less than HALF_PI (about 1.571), so the supporting arm sits slightly
        // below the main arm.
        offArm.xRot = -1.5f + model.head.xRot;

        // Recoil tilt — both hands together since both grip the gun.
        applyThirdPersonKick(mainArm, state);
        applyThirdPersonKick(offArm, state);
    }

    /**
     * Charging brace: the same arm angles as {@link #applyTwoHandedHold}, without
     * the recoil kick.
     */
    public static void applyChargingBrace(HumanoidModel<?> model, HumanoidArm arm) {
        boolean mainIsRight = arm == HumanoidArm.RIGHT;
        ModelPart mainArm = mainIsRight ? model.rightArm : model.leftArm;
        ModelPart offArm = mainIsRight ? model.leftArm : model.rightArm;
        mainArm.yRot = (mainIsRight ? -0.3f : 0.3f) + model.head.yRot;
        offArm.yRot = (mainIsRight ? 0.6f : -0.6f) + model.head.yRot;
        mainArm.xRot = -Mth.HALF_PI + model.head.xRot + 0.1f;
        offArm.xRot = -1.5f + model.head.xRot;
    }

    /**
     * Adds the render state's kick pitch (degrees, converted to radians) to an
     * arm's pitch. Does nothing when there is no kick.
     */
    private static void applyThirdPersonKick(ModelPart arm, HumanoidRenderState state) {
        float kickDeg = ((KickSwayHolder) state).sulfur$getKickPitchDeg();
        // The exact-zero check skips the write when there is no recoil; any non-zero kick,
        // including a negative one, is still added.
        if (kickDeg == 0f) return;
        // The kick is added on top of the pose set just before. Calling this twice on the same arm
        // would double the tilt.
        arm.xRot += kickDeg * Mth.DEG_TO_RAD;
    }
}
