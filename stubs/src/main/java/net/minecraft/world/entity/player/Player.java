// Stand-in for Minecraft's Player: item cooldowns, abilities, the attack recharge and melee attacks.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final ResourceKey<DamageType> PLAYER_ATTACK = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("player_attack"));
    /** Attacks per second with a bare hand. */
    private static final float ATTACK_SPEED = 4.0F;

    private final String name;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Abilities abilities = new Abilities();
    protected int attackStrengthTicker;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public abstract boolean isCreative();

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Ignores the source; in Minecraft, damage that bypasses invulnerability, such as the
        // void, still hurts an invulnerable player.
        return abilities.invulnerable;
    }

    /** Ticks between full-strength attacks. */
    public float getCurrentItemAttackStrengthDelay() {
        // Fixed at bare-hand speed; Minecraft reads the attack speed attribute, which the held
        // item changes.
        return 20.0F / ATTACK_SPEED;
    }

    /** How far the attack has recharged, 0 to 1. */
    public float getAttackStrengthScale(float adjustTicks) {
        return Mth.clamp((attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /** A melee hit, weaker the less the attack has recharged. */
    public void attack(Entity target) {
        // Unlike Minecraft's attack, there are no critical hits, knockback or sweep damage.
        if (!(level() instanceof ServerLevel level)) return;
        float scale = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + scale * scale * 0.8F);
        target.hurtServer(level, damageSources().source(PLAYER_ATTACK, this), damage);
        resetAttackStrengthTicker();
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        attackStrengthTicker++;
    }
}
