// Stand-in for Minecraft's EntityType: an entity kind, its factory, size and spawn rules.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    /**
     * The item factory gives null in this stub, unlike the game, where item entities can be
     * created from their type.
     */
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of((type, level) -> null, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));
    public static final EntityType<Creaking> CREAKING = register("creaking",
            Builder.of(Creaking::new, MobCategory.MONSTER).sized(0.9F, 2.7F).eyeHeight(2.3F));

    static {
        DefaultAttributes.put(PLAYER, Player.createAttributes().build());
        DefaultAttributes.put(ZOMBIE, Zombie.createAttributes().build());
        // The creaking gets plain monster attributes here rather than the game's own creaking
        // attributes.
        DefaultAttributes.put(CREAKING, Monster.createMonsterAttributes().build());
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final boolean allowedInPeaceful;
    private final boolean canSpawnFarFromPlayer;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.width = builder.width;
        this.height = builder.height;
        this.eyeHeight = builder.eyeHeight > 0 ? builder.eyeHeight : builder.height * 0.85F;
        this.allowedInPeaceful = builder.allowedInPeaceful;
        this.canSpawnFarFromPlayer = builder.canSpawnFarFromPlayer;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
    }

    /** A new entity of this type in the level, not yet added to it. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        // There is no feature-flag check here; in the game a type not enabled in the level gives
        // null.
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    /** Monsters marked not-in-peaceful despawn when the difficulty is peaceful. */
    public boolean isAllowedInPeaceful() {
        return allowedInPeaceful;
    }

    public boolean canSpawnFarFromPlayer() {
        return canSpawnFarFromPlayer;
    }

    public String getDescriptionId() {
        return "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath();
    }

    @Override
    public String toString() {
        return key.identifier().toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight;
        private boolean allowedInPeaceful = true;
        private boolean canSpawnFarFromPlayer;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
            // Only MISC can spawn far from players by default here; the game also allows CREATURE.
            this.canSpawnFarFromPlayer = category == MobCategory.MISC;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /** Loot is not part of the stand-in, so there is no table to leave out. */
        public Builder<T> noLootTable() {
            return this;
        }

        /** Network tracking is in-process here, so the range is not used. */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        /** Network tracking is in-process here, so the interval is not used. */
        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public Builder<T> canSpawnFarFromPlayer() {
            this.canSpawnFarFromPlayer = true;
            return this;
        }

        public Builder<T> notInPeaceful() {
            this.allowedInPeaceful = false;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
