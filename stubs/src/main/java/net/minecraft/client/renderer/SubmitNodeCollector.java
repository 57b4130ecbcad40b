// Stand-in for Minecraft's SubmitNodeCollector: what a frame hands over to be drawn, recorded in order.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class SubmitNodeCollector {
    /** An item to draw: the stack, the model transform it is drawn with, and its light level. */
    public record ItemNode(ItemStack stack, Matrix4f pose, int light) {
    }

    private final List<ItemNode> items = new ArrayList<>();

    public void submitItem(PoseStack poseStack, ItemStack stack, int light) {
        items.add(new ItemNode(stack, new Matrix4f(poseStack.last().pose()), light));
    }

    public List<ItemNode> getItems() {
        return List.copyOf(items);
    }
}
