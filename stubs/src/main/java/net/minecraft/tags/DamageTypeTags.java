// Stand-in for Minecraft's DamageTypeTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only this one tag is declared here.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_COOLDOWN =
            TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("bypasses_cooldown"));

    private DamageTypeTags() {
    }
}
