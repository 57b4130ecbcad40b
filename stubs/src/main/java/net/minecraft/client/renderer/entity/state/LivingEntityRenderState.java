// Stand-in for Minecraft's LivingEntityRenderState.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    /** The body's yaw; {@link #yRot} is the head's yaw relative to it. */
    public float bodyRot;
    public float yRot;
    public float xRot;
}
