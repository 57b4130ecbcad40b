package com.sysalin.sulfur.item.gun;

import java.util.function.Predicate;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

/**
 * Describes a single reload step shared by guns that use the same loading-flow logic.
 *
 * @param matcher     Predicate for allowed items in this step
 * @param consumeMode How the matched item is consumed
 * @param sound       Sound associated with this step
 * @param chargeTicks Required ticks to finish this step
 */
public record ReloadStep(
        Predicate<ItemStack> matcher,
        ConsumeMode consumeMode,
        SoundEvent sound,
        int chargeTicks
) {
    /**
     * SHRINK removes items from the stack; the other modes are handled by the shared loading
     * logic.
     */
    public enum ConsumeMode {
        SHRINK, DAMAGE, AUTO
    }
}
