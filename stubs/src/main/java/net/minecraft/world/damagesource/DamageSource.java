// Stand-in for Minecraft's DamageSource: a damage type and the entities behind the damage.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * @param directEntity  what touched the victim, such as a bullet
 * @param causingEntity who is to blame, such as the shooter
 */
public record DamageSource(ResourceKey<DamageType> typeKey, DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
    public boolean is(ResourceKey<DamageType> key) {
        return typeKey.equals(key);
    }

    /** Whether the damage type is listed in the tag's data file, data/<ns>/tags/damage_type/<path>.json. */
    public boolean is(TagKey<DamageType> tag) {
        return MappedRegistry.readTag(tag).contains(typeKey.identifier());
    }

    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    public @Nullable Vec3 getSourcePosition() {
        // Minecraft prefers a stored position; this one has none.
        return directEntity != null ? directEntity.position() : null;
    }
}
