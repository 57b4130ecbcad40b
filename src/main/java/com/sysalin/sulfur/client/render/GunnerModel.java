package com.sysalin.sulfur.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Illager model that blends in an aiming pose from
 * {@link GunnerRenderState#pistolRaiseProgress}: one arm held out for a pistol,
 * or, when {@link GunnerRenderState#twoHandedGrip} is set, the second arm
 * swinging across to brace the gun.
 */
@Environment(EnvType.CLIENT)
public class GunnerModel extends IllagerModel<GunnerRenderState> {
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    /**
     * These names must exist in the baked layer; getChild throws if a part is absent.
     */
    public GunnerModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    @Override
    public void setupAnim(GunnerRenderState state) {
        // Parent pose is set first so the lerps below start from it. At progress 0.5 an arm ends
        // halfway between that pose and the aiming target.
        super.setupAnim(state);

        if (state.pistolRaiseProgress <= 0.0F) {
            return; // parent's arm pose stands untouched while the gun isn't raised
        }

        // Any arm value other than LEFT is treated as right-handed.
        boolean holdingInRightArm = state.mainArm != HumanoidArm.LEFT;
        if (state.twoHandedGrip) {
            applyTwoHandedHold(state.pistolRaiseProgress, holdingInRightArm);
        } else {
            applyPistolHold(state.pistolRaiseProgress, holdingInRightArm);
        }
    }

    private void applyPistolHold(float raiseProgress, boolean holdingInRightArm) {
        ModelPart holdingArm = holdingInRightArm ? rightArm : leftArm;
        // Adding the head's rotation makes the aimed arm follow where the head looks.
        float targetYRot = (holdingInRightArm ? -0.3F : 0.3F) + this.head.yRot;
        float targetXRot = (-Mth.HALF_PI) + this.head.xRot + 0.1F; // ~90° from hanging straight, with a slight tilt
        holdingArm.yRot = Mth.lerp(raiseProgress, holdingArm.yRot, targetYRot);
        holdingArm.xRot = Mth.lerp(raiseProgress, holdingArm.xRot, targetXRot);
        // Lerping zRot to 0 removes any sideways swing from the parent pose at full raise.
        holdingArm.zRot = Mth.lerp(raiseProgress, holdingArm.zRot, 0.0F);
    }

    private void applyTwoHandedHold(float raiseProgress, boolean holdingInRightArm) {
        ModelPart holdingArm = holdingInRightArm ? rightArm : leftArm;
        ModelPart bracingArm = holdingInRightArm ? leftArm : rightArm;

        float holdingTargetYRot = (holdingInRightArm ? -0.3F : 0.3F) + this.head.yRot;
        float holdingTargetXRot = (-Mth.HALF_PI) + this.head.xRot + 0.1F;
        holdingArm.yRot = Mth.lerp(raiseProgress, holdingArm.yRot, holdingTargetYRot);
        holdingArm.xRot = Mth.lerp(raiseProgress, holdingArm.xRot, holdingTargetXRot);
        holdingArm.zRot = Mth.lerp(raiseProgress, holdingArm.zRot, 0.0F);

        // The other arm sweeps across to brace the gun.
        float bracingTargetYRot = (holdingInRightArm ? 0.6F : -0.6F) + this.head.yRot;
        float bracingTargetXRot = -1.5F + this.head.xRot;
        bracingArm.yRot = Mth.lerp(raiseProgress, bracingArm.yRot, bracingTargetYRot);
        bracingArm.xRot = Mth.lerp(raiseProgress, bracingArm.xRot, bracingTargetXRot);
        bracingArm.zRot = Mth.lerp(raiseProgress, bracingArm.zRot, 0.0F);
    }
}
