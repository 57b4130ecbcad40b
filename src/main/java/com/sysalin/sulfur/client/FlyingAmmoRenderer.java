/*
 * Renders a flying hand cannon bullet as a thrown item. The model comes from a copy of the
 * bullet's item stack that is flagged as in flight.
 */
package com.sysalin.sulfur.client;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class FlyingAmmoRenderer extends ThrownItemRenderer<HandCannonBulletEntity> {
	private final ItemModelResolver itemModelResolver;

	public FlyingAmmoRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemModelResolver = context.getItemModelResolver();
	}

	@Override
	public void extractRenderState(HandCannonBulletEntity entity, ThrownItemRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		// Copying keeps the flag off the entity's own stack, so only the render copy carries
		// RENDER_IN_FLIGHT.
		ItemStack flyingStack = entity.getItem().copy();
		flyingStack.set(SulfurDataComponents.RENDER_IN_FLIGHT.get(), true);
		// Replaces the item model that super just filled in, using the flagged copy and the ground
		// display context.
		this.itemModelResolver.updateForNonLiving(state.item, flyingStack, ItemDisplayContext.GROUND, entity);
	}
}
