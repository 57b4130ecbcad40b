// Stand-in for Minecraft's IllagerModel: an illager's head and its arms posed by its arm pose.
package net.minecraft.client.model.monster.illager;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public class IllagerModel<S extends IllagerRenderState> extends EntityModel<S> {
    private final ModelPart head;
    private final ModelPart arms;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    public IllagerModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.arms = root.getChild("arms");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    /**
     * Crossed arms show the folded-arms part; attacking raises the main arm; holding a crossbow
     * braces both arms in front; neutral lets both hang.
     */
    @Override
    public void setupAnim(S state) {
        super.setupAnim(state);
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        boolean crossed = state.armPose == net.minecraft.world.entity.monster.illager.AbstractIllager.IllagerArmPose.CROSSED;
        arms.visible = crossed;
        rightArm.visible = !crossed;
        leftArm.visible = !crossed;
        ModelPart mainArm = state.mainArm == HumanoidArm.LEFT ? leftArm : rightArm;
        ModelPart otherArm = mainArm == rightArm ? leftArm : rightArm;
        // Fixed angles in this stub; Minecraft swings the attacking arm over the attack and aims
        // the crossbow arms with the head.
        switch (state.armPose) {
            case CROSSED -> arms.xRot = -0.75F;
            case ATTACKING -> mainArm.xRot = -2.0F;
            case CROSSBOW_HOLD -> {
                mainArm.xRot = -1.2F;
                otherArm.xRot = -1.2F;
                mainArm.yRot = mainArm == rightArm ? -0.5F : 0.5F;
                otherArm.yRot = otherArm == rightArm ? -0.5F : 0.5F;
            }
            case NEUTRAL -> {
            }
        }
    }
}
