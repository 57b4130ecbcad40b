/*
 * Defines a matchlock musket item. It loads in two reload steps, gunpowder and then an iron or
 * copper ball, and then needs an ignition source to light its serpentine fuse. Lighting stores
 * fuse ticks and a stage on the stack. Each inventory tick burns one tick off the fuse, updates
 * the stage, shows a flame, and puts the fuse out in water, in rain or by random chance. While the
 * stage is set the gun can fire, and firing spawns a bullet whose stats depend on the loaded ball.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItemTags;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.registry.SulfurSoundEvents;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MatchlockMusketItem extends ReloadableGunItem {

    /**
     * Durations of the powder and ball load steps, passed as the last ReloadStep argument.
     */
    private static final int POWDER_CHARGE_TICKS = 48;
    private static final int BALL_CHARGE_TICKS = 80;

    /**
     * Muzzle velocities passed to shoot; copper balls fly faster but hit for less damage and
     * knockback than iron.
     */
    private static final float IRON_VELOCITY = 3.5F;
    private static final float COPPER_VELOCITY = 4.5F;
    private static final float SPREAD_DEGREES = 9.0F;
    private static final float SMOKE_SCALE = 1.2F;
    private static final float FLASH_SCALE = 1.2F;
    /**
     * The fuse burns for 2700 ticks, split into 10 stages of 270 ticks each by serpentineStage.
     */
    public static final int SERPENTINE_BURN_TICKS = 2700;
    public static final int SERPENTINE_STAGE_COUNT = 10;
    // Per-tick chance that the burning serpentine goes out on its own.
    private static final double SPONTANEOUS_EXTINGUISH_CHANCE = 8.33e-05;

    /**
     * Filled on the first getLoadSteps call rather than at class load, so the ball items are
     * looked up only when the steps are first requested.
     */
    private static List<ReloadStep> loadSteps;

    /**
     * Powder must be loaded before the ball, and each step shrinks the matched stack.
     */
    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(Ingredient.of(Items.GUNPOWDER),
                        ReloadStep.ConsumeMode.SHRINK,
                        SoundEvents.ITEM_PICKUP,
                        POWDER_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.IRON_BALL.get(), SulfurItems.COPPER_BALL.get()),
                        ReloadStep.ConsumeMode.SHRINK,
                        SoundEvents.ITEM_PICKUP,
                        BALL_CHARGE_TICKS)
        );
    }

    /**
     * Any stack tagged as an ignition source works as the trigger; it takes zero ticks and uses
     * AUTO consumption.
     */
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> stack.is(holder -> holder.is(SulfurItemTags.IGNITION_SOURCES)),
            ReloadStep.ConsumeMode.AUTO,
            SoundEvents.FLINTANDSTEEL_USE,
            0
    );

    private static final FireProfile FIRE_PROFILE = new FireProfile(0.25F, 0.7F);

    private static final float IRON_DAMAGE = 19.0F;
    private static final float IRON_KNOCKBACK = 0.5F;
    private static final float COPPER_DAMAGE = 15.0F;
    private static final float COPPER_KNOCKBACK = 0.4F;
    private static final float IRON_ARMOR_PENETRATION = 0.18F;
    private static final float COPPER_ARMOR_PENETRATION = 0.12F;

    /**
     * Only the copper ball gets copper stats, and every other AmmoItem falls back to iron; the
     * three getters below follow the same rule.
     */
    private static float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    private static float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    private static float getVelocity(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    /**
     * Maps remaining fuse ticks to a stage from 1 to 10. For example, 2700 ticks left gives 0
     * elapsed and stage 1, and 1 tick left gives 2699 / 270 = 9 and stage 10. With 0 left the
     * result would be 11, which is clamped to 10. Because of the clamp the result is never 0, so a
     * stored stage above 0 always means the fuse is lit.
     */
    public static int serpentineStage(int ticksLeft) {
        int ticksPerStage = SERPENTINE_BURN_TICKS / SERPENTINE_STAGE_COUNT;
        int ticksElapsed = SERPENTINE_BURN_TICKS - ticksLeft;
        int stage = 1 + (ticksElapsed / ticksPerStage);
        return Math.max(1, Math.min(SERPENTINE_STAGE_COUNT, stage));
    }

    public MatchlockMusketItem(Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        AmmoItem iron = SulfurItems.IRON_BALL.get();
        AmmoItem copper = SulfurItems.COPPER_BALL.get();
        return List.of(
                new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper))
        );
    }

    @Override
    protected boolean requiresLoosePowder() {
        return true;
    }

    @Override
    protected boolean requiresIgnitionSource() {
        return true;
    }

    @Override
    protected List<ReloadStep> getLoadSteps() {
        if (loadSteps == null) {
            loadSteps = buildLoadSteps();
        }
        return loadSteps;
    }

    @Override
    protected ReloadStep getTriggerStep() {
        return TRIGGER_STEP;
    }

    @Override
    public float getBaseSpreadDegrees() {
        return SPREAD_DEGREES;
    }

    @Override
    protected WeaponLength getWeaponLength() {
        return WeaponLength.LONG;
    }

    @Override
    protected FireProfile getFireProfile() {
        return FIRE_PROFILE;
    }

    @Override
    protected SoundEvent getChargeTickSound() {
        return SoundEvents.ARMOR_EQUIP_CHAIN.value();
    }

    @Override
    public float getReloadAnimationLift() {
        return 0.14F;
    }

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.SERPENTINE_STAGE.get(), 0) > 0;
    }

    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        fire(level, player, gun);
        startPostFireVisualHold(player, gun);
        gun.remove(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get());
        gun.remove(SulfurDataComponents.SERPENTINE_STAGE.get());
        if (level instanceof ServerLevel serverLevel) {
            playDudSound(serverLevel, player);
        }
    }

    @Override
    protected void onSparkCaught(ServerLevel level, Player player, ItemStack gun, ReloadStep trigger) {
        if (gun.isEmpty()) {
            return;
        }

        gun.set(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), SERPENTINE_BURN_TICKS);
        gun.set(SulfurDataComponents.SERPENTINE_STAGE.get(), serpentineStage(SERPENTINE_BURN_TICKS));
    }

    @Override
    public void inventoryTick(ItemStack itemStack, ServerLevel level, Entity owner, EquipmentSlot slot) {
        super.inventoryTick(itemStack, level, owner, slot);

        // A missing fuse component reads as 0, and an unlit gun skips all the burning logic below.
        int fuseTicks = itemStack.getOrDefault(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), 0);
        if (fuseTicks <= 0) {
            return;
        }

        // Periodic small flame near the holder while the serpentine is burning in hand.
        if (fuseTicks % 20 == 0 && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)) {
            // One or two flames are sent just below the holder's eye height.
            int flameCount = ParticleUtil.randomCount(owner.getRandom(), 1, 2);
            level.sendParticles(ParticleTypes.FLAME,
                    true, false,
                    owner.getX(), owner.getEyeY() - 0.1, owner.getZ(),
                    flameCount, 0.05, 0.05, 0.05, 0.01);
        }

        // Leaving out water, a 2700-tick fuse survives its whole burn with a chance of (1 -
        // 8.33e-05)^2700, about 80%.
        boolean extinguished = owner.isInWaterOrRain()
                || owner.getRandom().nextDouble() < SPONTANEOUS_EXTINGUISH_CHANCE;

        // A fuse on its last tick takes the else branch. It is removed and plays the dud sound,
        // just as if it had been put out.
        if (!extinguished && fuseTicks > 1) {
            int remaining = fuseTicks - 1;
            itemStack.set(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), remaining);

            int stage = serpentineStage(remaining);
            // The stage is written only when it changes, about once every 270 ticks, rather than
            // on every tick.
            if (stage != itemStack.getOrDefault(SulfurDataComponents.SERPENTINE_STAGE.get(), 0)) {
                itemStack.set(SulfurDataComponents.SERPENTINE_STAGE.get(), stage);
            }
        } else {
            itemStack.remove(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get());
            itemStack.remove(SulfurDataComponents.SERPENTINE_STAGE.get());
            if (owner instanceof Player player) {
                playDudSound(level, player);
            }
        }
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        // Only the server spawns the bullet, particles, sound and recoil.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        RandomSource random = player.getRandom();
        // The base spread of 9 degrees is scaled by the current multiplier the parent works out
        // for this gun and player.
        Vec3 direction = randomSpreadDirection(player, random, SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));
        AmmoItem ammo = getLoadedAmmo(gun);

        // With no loaded ammo, no bullet is spawned, but the flash, smoke, sound and recoil below
        // still happen.
        if (ammo != null) {
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
            bullet.setDamage(getDamage(ammo));
            bullet.setKnockbackStrength(getKnockbackStrength(ammo));
            bullet.setArmorPenetration(getArmorPenetration(ammo));
            bullet.setSmokeScale(SMOKE_SCALE);
            bullet.setFlashScale(FLASH_SCALE);
            bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0.0F);
            serverLevel.addFreshEntity(bullet);
        }

        Vec3 muzzle = player.getEyePosition();
        int flameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle, direction, flameCount, 0.03, 0.05, 0.03, random);

        // The smoke count is scaled by the smoke scale and rounded. For example, a roll of 20
        // gives 20 × 1.2 = 24 particles.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE), muzzle, direction, smokeCount, 0.10, 0.08, 0.05, random);

        // A null player in playSound means the shot is sent to every nearby player, the shooter
        // included.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.ARQUEBUS_SHOT.get(), SoundSource.PLAYERS, 1.5F, 0.9F);

        // Recoil strength comes from the same fire profile the parent reads through
        // getFireProfile.
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

}
