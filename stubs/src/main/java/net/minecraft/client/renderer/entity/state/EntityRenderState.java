// Stand-in for Minecraft's EntityRenderState: what a frame draws of an entity, taken from it once per frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
}
