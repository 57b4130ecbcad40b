// Stand-in for Minecraft's Bootstrap: puts the vanilla entries into the registries before mods start.
package net.minecraft.server;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static boolean isBootstrapped;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        // Unlike Minecraft, where DataComponents registers its own entries, this stub registers
        // these two here.
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace("blocks_attacks"), DataComponents.BLOCKS_ATTACKS);
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace("attack_range"), DataComponents.ATTACK_RANGE);
        // Touching each holder class registers its entries.
        Fluids.EMPTY.getClass();
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        SoundEvents.ITEM_PICKUP.getClass();
        ParticleTypes.FLAME.getClass();
        EntityType.PLAYER.getClass();
    }
}
