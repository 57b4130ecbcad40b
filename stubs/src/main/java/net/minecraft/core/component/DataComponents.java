// Stand-in for Minecraft's DataComponents: the vanilla components the sources read.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.world.item.component.BlocksAttacks;

public final class DataComponents {
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = DataComponentType.<BlocksAttacks>builder()
            .persistent(new Codec.Primitive<>("blocks_attacks")).build();

    private DataComponents() {
    }
}
