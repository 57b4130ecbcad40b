// Stand-in for Minecraft's DataComponents: the vanilla components the sources read.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.BlocksAttacks;

public final class DataComponents {
    /**
     * Saved codec only here; Minecraft also gives these a network codec.
     */
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = DataComponentType.<BlocksAttacks>builder()
            .persistent(new Codec.Primitive<>("blocks_attacks")).build();
    public static final DataComponentType<AttackRange> ATTACK_RANGE = DataComponentType.<AttackRange>builder()
            .persistent(new Codec.Primitive<>("attack_range")).build();

    private DataComponents() {
    }
}
