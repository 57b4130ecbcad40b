// Stand-in for Minecraft's AttributeModifier: a named change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** Each adds amount times the base value. */
        ADD_MULTIPLIED_BASE,
        /** Each multiplies the result by (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
