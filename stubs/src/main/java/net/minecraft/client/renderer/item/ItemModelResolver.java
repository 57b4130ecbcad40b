// Stand-in for Minecraft's ItemModelResolver: fills an item's render state; item models are not loaded by the stand-in.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, LivingEntity owner) {
        updateForTopItem(output, stack);
    }

    public void updateForNonLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Entity entity) {
        updateForTopItem(output, stack);
    }

    private void updateForTopItem(ItemStackRenderState output, ItemStack stack) {
        output.clear();
        if (!stack.isEmpty()) output.set(stack);
    }
}
