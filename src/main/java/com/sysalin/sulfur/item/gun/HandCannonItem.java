/*
 * Defines a hand cannon that loads gunpowder and then an iron ball, and is fired by touching it
 * off with any item tagged as an ignition source. The trigger step takes 16 charge ticks and
 * consumes the source in AUTO mode. Firing is limited to the main hand. fire spawns one bullet
 * with fixed stats and sends large flame and smoke bursts, a shot sound and recoil. Mob support
 * reuses the trigger's 16 ticks as the fuse and shows flint and steel as the ignition item.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.ammo.AmmoItem;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class HandCannonItem extends ReloadableGunItem {
    public static final int SMOKE_COUNT_MIN = 16;
    public static final int SMOKE_COUNT_MAX = 32;
    public static final int FLAME_COUNT_MIN = 7;
    public static final int FLAME_COUNT_MAX = 9;
    private static final float SMOKE_SCALE = 1.5F;
    private static final float FLASH_SCALE = 1.5F;
    private static final int LOAD_CHARGE_TICKS = 40;

    /**
     * Cache for the load-step list; it is null until getLoadSteps first runs, so always read it
     * through that method.
     */
    private static List<ReloadStep> loadSteps;

    /**
     * Only the iron ball is accepted in the second step, unlike the flintlock, which also takes
     * copper. Step index 0 is powder and index 1 is the ball.
     */
    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(Ingredient.of(Items.GUNPOWDER), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, LOAD_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.IRON_BALL.get()), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, LOAD_CHARGE_TICKS)
        );
    }

    // Fired by touching off the charge with any item tagged as an ignition source
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> stack.is(holder -> holder.is(SulfurItemTags.IGNITION_SOURCES)),
            ReloadStep.ConsumeMode.AUTO,
            SoundEvents.FLINTANDSTEEL_USE,
            16
    );

    private static final FireProfile FIRE_PROFILE = new FireProfile(0.50f, 1.0f);
    private static final BulletProfile BULLET_PROFILE = new BulletProfile(2.5f, 18.0f);
    private static final float DAMAGE = 15.0f;
    private static final float KNOCKBACK = 0.55f;
    private static final float ARMOR_PENETRATION = 0.12f;

    public HandCannonItem(Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        // The listed stats are the same constants fire gives the bullet, so the list and the real
        // shot agree.
        return List.of(new AmmoInfo(new ItemStack(SulfurItems.IRON_BALL.get()), DAMAGE, BULLET_PROFILE.velocity()));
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
        // The list is built lazily and then reused, so the iron ball item is only looked up once
        // load steps are first requested.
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
        return BULLET_PROFILE.spreadDegrees();
    }

    @Override
    protected WeaponLength getWeaponLength() {
        return WeaponLength.SHORT;
    }

    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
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
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        RandomSource random = player.getRandom();
        // Spread is the profile's spread scaled by the current multiplier; a multiplier of 2
        // doubles the cone.
        Vec3 direction = randomSpreadDirection(player, random, BULLET_PROFILE.spreadDegrees() * getCurrentSpreadMultiplier(gun, player));
        AmmoItem ammo = getLoadedAmmo(gun);
        // If nothing is loaded, no bullet spawns, but the muzzle effects, sound and recoil still
        // play.
        if (ammo != null) {
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
            bullet.setDamage(DAMAGE);
            bullet.setKnockbackStrength(KNOCKBACK);
            bullet.setArmorPenetration(ARMOR_PENETRATION);
            bullet.setSmokeScale(SMOKE_SCALE);
            bullet.setFlashScale(FLASH_SCALE);
            bullet.shoot(direction.x, direction.y, direction.z, BULLET_PROFILE.velocity(), 0.0f);
            serverLevel.addFreshEntity(bullet);
        }
        Vec3 muzzle = player.getEyePosition();
        int flameCount = ParticleUtil.randomCount(random, FLAME_COUNT_MIN, FLAME_COUNT_MAX);
        ParticleUtil.sendDirectionalBurst(
                serverLevel,
                ParticleTypes.SMALL_FLAME,
                muzzle,
                direction,
                flameCount,
                0.03,
                0.05,
                0.03,
                random
        );
        // A SMOKE_SCALE of 1.5 enlarges the burst: a rolled count of 20 gives 30 smoke particles,
        // where the flintlock's 0.45 would give 9.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, SMOKE_COUNT_MIN, SMOKE_COUNT_MAX) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(
                serverLevel,
                () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE),
                muzzle,
                direction,
                smokeCount,
                0.1,
                0.08,
                0.05,
                random
        );
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SulfurSoundEvents.HAND_CANNON_SHOT.get(),
                SoundSource.PLAYERS,
                1.5F,
                0.9F
        );
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
        // Any index other than 0 shows the iron ball, since that is the only ammo this gun takes.
        return stepIndex == 0 ? Items.GUNPOWDER : SulfurItems.IRON_BALL.get();
    }

    @Override
    public int getMobTriggerFuseTicks(ItemStack gun) {
        // The mob fuse reuses the trigger step's 16 charge ticks, so mobs wait as long as a player
        // lighting the charge.
        return TRIGGER_STEP.chargeTicks();
    }

    @Override
    public Item getMobIgnitionDisplayItem(ItemStack gun) {
        return Items.FLINT_AND_STEEL;
    }

    @Nullable
    @Override
    public MobShotProfile getMobShotProfile(ItemStack gun) {
        AmmoItem ammo = getLoadedAmmo(gun);
        // A null result means no ball is loaded, so there is no shot to describe.
        if (ammo == null) {
            return null;
        }
        return new MobShotProfile(
                ammo,
                DAMAGE,
                BULLET_PROFILE.velocity(),
                KNOCKBACK,
                ARMOR_PENETRATION,
                SMOKE_SCALE,
                FLASH_SCALE,
                SulfurSoundEvents.HAND_CANNON_SHOT.get()
        );
    }

}
