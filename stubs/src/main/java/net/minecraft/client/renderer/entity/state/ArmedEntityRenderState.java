// Stand-in for Minecraft's ArmedEntityRenderState: which arm leads and what each hand holds.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public ItemStack rightHandItemStack = ItemStack.EMPTY;
    public ItemStack leftHandItemStack = ItemStack.EMPTY;
    public final ItemStackRenderState rightHandItem = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItem = new ItemStackRenderState();

    public ItemStack getMainHandItemStack() {
        return mainArm == HumanoidArm.RIGHT ? rightHandItemStack : leftHandItemStack;
    }

    /** Fills in the main arm and the stacks in the right and left hands. */
    public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state, ItemModelResolver resolver) {
        state.mainArm = entity.getMainArm();
        boolean rightIsMain = state.mainArm == HumanoidArm.RIGHT;
        state.rightHandItemStack = (rightIsMain ? entity.getMainHandItem() : entity.getOffhandItem()).copy();
        state.leftHandItemStack = (rightIsMain ? entity.getOffhandItem() : entity.getMainHandItem()).copy();
        resolver.updateForLiving(state.rightHandItem, state.rightHandItemStack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        resolver.updateForLiving(state.leftHandItem, state.leftHandItemStack, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
    }
}
