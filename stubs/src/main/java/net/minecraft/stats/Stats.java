// Stand-in for Minecraft's Stats: the custom statistics the sources award.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final Identifier DAMAGE_BLOCKED_BY_SHIELD = Identifier.withDefaultNamespace("damage_blocked_by_shield");

    private Stats() {
    }
}
