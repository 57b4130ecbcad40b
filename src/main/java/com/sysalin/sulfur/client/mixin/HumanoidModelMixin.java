/*
 * Adjusts a humanoid model's arm angles for gun poses by hooking the end of setupAnim, after
 * vanilla has computed its arm rotations. The hook asks CrossbowStyleItemExtensions for the main
 * hand's pose and applies it through PistolArmPoseParams. Only then does it try the off hand, on
 * the opposite arm. A charging or two-handed pose on the main hand stops the off hand from being
 * posed. A one-handed pistol pose leaves it free.
 */
package com.sysalin.sulfur.client.mixin;

import com.sysalin.sulfur.client.CrossbowStyleItemExtensions;
import com.sysalin.sulfur.client.PistolArmPoseParams;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shapes arm angles for firearm item use (load / braced) after the vanilla pose has been applied.
 */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {
    /**
     * Injecting at TAIL lets these angles replace what vanilla set earlier in setupAnim. An
     * earlier injection point would let the vanilla pose overwrite them.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void sulfur$poseGunArms(HumanoidRenderState state, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a HumanoidModel subtype at
        // compile time.
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        HumanoidArm mainArm = state.mainArm;

        // The main hand is posed first. A true result means both arms are already in use, so the
        // off hand is skipped.
        if (sulfur$poseHand(model, state, InteractionHand.MAIN_HAND, state.getMainHandItemStack(), mainArm)) {
            return;
        }
        // The off-hand stack sits on the arm opposite the main arm. With a right main arm it is
        // the left-hand stack, and the pose goes to mainArm.getOpposite().
        ItemStack offHand = mainArm == HumanoidArm.RIGHT ? state.leftHandItemStack : state.rightHandItemStack;
        sulfur$poseHand(model, state, InteractionHand.OFF_HAND, offHand, mainArm.getOpposite());
    }

    /**
     * @return {@code true} when the off hand should not be posed after this one
     * (charging and two-handed poses already use both arms).
     */
    private static boolean sulfur$poseHand(
            HumanoidModel<?> model,
            HumanoidRenderState state,
            InteractionHand hand,
            ItemStack stack,
            HumanoidArm arm
    ) {
        CrossbowStyleItemExtensions.GunArmPose armPose = CrossbowStyleItemExtensions.getArmPose(state, hand, stack);
        switch (armPose) {
            case CHARGING -> {
                PistolArmPoseParams.applyChargingBrace(model, arm);
                return true;
            }
            case TWO_HANDED_READY -> {
                PistolArmPoseParams.applyTwoHandedHold(model, state, arm);
                return true;
            }
            // The pistol pose falls through to return false, so the off hand may still be posed
            // afterwards.
            case PISTOL_READY -> PistolArmPoseParams.applyPistolHold(model, state, arm);
            default -> {
            }
        }
        return false;
    }
}
