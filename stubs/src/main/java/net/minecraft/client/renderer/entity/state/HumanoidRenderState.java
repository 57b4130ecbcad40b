// Stand-in for Minecraft's HumanoidRenderState: a humanoid's swing and item use as drawn.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.InteractionHand;

public class HumanoidRenderState extends ArmedEntityRenderState {
    /** How far through an arm swing, 0 when not swinging. */
    public float attackTime;
    public boolean isUsingItem;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
}
