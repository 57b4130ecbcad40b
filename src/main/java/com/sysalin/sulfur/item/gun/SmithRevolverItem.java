/*
 * Implements a revolver whose state lives in data components on the stack: gate open, cylinder
 * fitted and hammer cocked, with per-chamber powder, bullet and current-chamber data kept through
 * CylinderData. A player toggles the gate with the secondary action. While the gate is open, use()
 * swaps the cylinder with the offhand; while it is closed, the primary action cocks the hammer. A
 * trigger pull goes through fireDirectly, which shoots only from a live current chamber. Mobs
 * follow a parallel path of twelve load steps, a prime, and onMobFired or onMobMisfire. Stats,
 * items and effect scales come from protected getters that subclasses override.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.registry.SulfurSoundEvents;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A revolver with a removable six-chamber cylinder.
 *
 * The secondary action opens and closes the loading gate; with the gate
 * open the cylinder can be taken out into the offhand or put back from
 * it. The primary action cocks and lowers the hammer. Each shot uses the
 * current chamber and turns the cylinder on.
 */
public class SmithRevolverItem extends ReloadableGunItem {
    /**
     * The getters below pick stats per ammo: the copper value when the ammo is this revolver's
     * copper cartridge item, and the iron value for anything else.
     */
    private static final float IRON_VELOCITY = 4.0F;
    private static final float COPPER_VELOCITY = 5.0F;
    private static final float SPREAD_DEGREES = 8.0F;
    private static final float IRON_DAMAGE = 12.0F;
    private static final float IRON_KNOCKBACK = 0.15F;
    private static final float COPPER_DAMAGE = 9.0F;
    private static final float COPPER_KNOCKBACK = 0.10F;
    private static final float IRON_ARMOR_PENETRATION = 0.3F;
    private static final float COPPER_ARMOR_PENETRATION = 0.2F;
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.06F, 0.25F);
    private static final float SMOKE_SCALE = 0.2F;
    private static final float FLASH_SCALE = 0.2F;

    protected float getSmokeScale() {
        return SMOKE_SCALE;
    }

    protected float getFlashScale() {
        return FLASH_SCALE;
    }

    /**
     * Its predicate rejects every stack, so no item can satisfy this trigger step.
     */
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(stack -> false,
            ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, 0);
    /**
     * Mob timings: 12 ticks to load a cartridge, a 2-tick action cooldown per load step, and 24
     * ticks to eject a spent casing; an eject step on a chamber with no spent casing takes zero
     * ticks.
     */
    private static final int CARTRIDGE_CHARGE_TICKS = 12;
    private static final int CHAMBER_ACTION_COOLDOWN_TICKS = 2;
    private static final int EJECT_CASING_TICKS = 24;

    /** The iron ammo item this revolver accepts. */
    protected Item getIronCartridgeItem() {
        return SulfurItems.IRON_CARTRIDGE.get();
    }

    /** The copper ammo item this revolver accepts. */
    protected Item getCopperCartridgeItem() {
        return SulfurItems.COPPER_CARTRIDGE.get();
    }

    /**
     * A stack missing these components counts as having its gate closed and its cylinder fitted,
     * so a new gun starts closed with its cylinder in.
     */
    private static boolean isOpen(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.REVOLVER_OPEN.get(), false);
    }

    private static boolean hasCylinder(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
    }

    protected float getVelocity(AmmoItem ammo) {
        return ammo == getCopperCartridgeItem() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    protected float getDamage(AmmoItem ammo) {
        return ammo == getCopperCartridgeItem() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    protected float getKnockbackStrength(AmmoItem ammo) {
        return ammo == getCopperCartridgeItem() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    protected float getArmorPenetration(AmmoItem ammo) {
        return ammo == getCopperCartridgeItem() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    protected Item getCylinderItem() {
        return SulfurItems.SMITH_CYLINDER.get();
    }

    /** The spent-shell item a fired chamber leaves behind. */
    protected Item getDeformedCasingItem() {
        return SulfurItems.DEFORMED_CARTRIDGE_CASE.get();
    }

    /**
     * Iron and copper cartridges, each with its damage and velocity.
     */
    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        // Both getters must return AmmoItem instances or these casts throw ClassCastException;
        // each entry reports the damage and velocity that the same getters give when firing.
        AmmoItem iron = (AmmoItem) getIronCartridgeItem();
        AmmoItem copper = (AmmoItem) getCopperCartridgeItem();
        return List.of(
                new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper)));
    }

    public SmithRevolverItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected List<ReloadStep> getLoadSteps() {
        return List.of();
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
        return WeaponLength.SHORT;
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
    protected SoundEvent getDudSound() {
        return SoundEvents.FLINTANDSTEEL_USE;
    }

    /** An open gate, a missing cylinder or an empty cylinder blocks firing. */
    @Override
    public boolean isReadyToFire(ItemStack gun) {
        // Only some chamber needs to be live, not the current one; fireDirectly handles a pull on
        // an empty or spent current chamber as a dry strike.
        return !isOpen(gun) && hasCylinder(gun) && CylinderData.hasAnyLoadedChamber(gun);
    }

    /** A cocked hammer fires directly. */
    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    /**
     * Aims only with the hammer cocked and at least one loaded chamber.
     */
    @Override
    public boolean isReadyToAim(ItemStack gun) {
        return isReadyToFireDirectly(gun) && CylinderData.hasAnyLoadedChamber(gun);
    }

    /**
     * Main hand only, with the gate open: an empty offhand takes the
     * cylinder out, a matching cylinder in the offhand goes back in.
     */
    @Override
    public InteractionResult use(Level level, Player player,
            InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack gun = player.getItemInHand(hand);
        if (!isOpen(gun)) {
            return InteractionResult.FAIL;
        }
        ItemStack offhand = player.getOffhandItem();
        // There are four cases: with the cylinder in, an empty offhand takes it out and anything
        // else in the offhand fails; with the cylinder out, the matching cylinder item in the
        // offhand puts it back and anything else fails. The client returns CONSUME without
        // changing state, and the server does the move.
        if (hasCylinder(gun)) {
            if (offhand.isEmpty()) {
                if (!level.isClientSide()) {
                    detachCylinder(level, player, gun);
                }
                return InteractionResult.CONSUME;
            }
        } else if (offhand.is(getCylinderItem())) {
            if (!level.isClientSide()) {
                insertCylinder(level, player, gun, offhand);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    /** Moves the cylinder, with its chambers, from the gun into the offhand. */
    protected void detachCylinder(Level level, Player player, ItemStack gun) {
        // A fresh cylinder stack receives the gun's chamber data and then replaces the offhand,
        // which use() only allows when the offhand is empty, so nothing there is overwritten.
        ItemStack cylinder = new ItemStack(getCylinderItem());
        CylinderData.transfer(gun, cylinder);
        player.setItemInHand(InteractionHand.OFF_HAND, cylinder);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), false);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 0.8F);
        // The cooldown makes canPerformAction and canPerformAction2 refuse until it ends.
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    /** Takes in a cylinder from the offhand, with its chambers. */
    protected void insertCylinder(Level level, Player player, ItemStack gun, ItemStack offhandCylinder) {
        // Chamber data is copied while the offhand stack still holds the cylinder, before shrink
        // takes it away.
        CylinderData.transfer(offhandCylinder, gun);
        offhandCylinder.shrink(1);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 1.2F);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    /** The gate toggles while open, or while closed with the hammer down. */
    @Override
    public boolean canPerformAction2(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        // An open gate can always be closed, but a cocked hammer stops the gate from opening, and
        // the hammer in turn works only with the gate closed.
        return isOpen(gun) || !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    /**
     * Opens or closes the loading gate.
     */
    @Override
    protected void performAction2(Level level, Player player, ItemStack gun) {
        // The pitch tells the two apart: 1.0 when opening and 0.9 when closing.
        boolean opening = !isOpen(gun);
        gun.set(SulfurDataComponents.REVOLVER_OPEN.get(), opening);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.REVOLVER_LATCH.get(), SoundSource.PLAYERS, 1.0F, opening ? 1.0F : 0.9F);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    /** The hammer works only with the gate closed and a cylinder in. */
    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        return !isOpen(gun) && hasCylinder(gun);
    }

    /** Cocks the hammer, or lowers it when already cocked. */
    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0F, cocking ? 1.0F : 0.8F);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The chamber under the hammer is captured before advanceChamber, so this pull uses it and
        // the next pull moves on. The hammer drops whatever the chamber holds, so each shot needs
        // a fresh cock.
        int chamber = CylinderData.currentChamber(gun);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        // The cylinder turns on every pull, loaded or not.
        CylinderData.advanceChamber(gun);
        // A live chamber has both powder and bullet; powder without a bullet is a spent casing and
        // counts as empty here.
        if (CylinderData.hasPowder(gun, chamber) && CylinderData.hasBullet(gun, chamber)) {
            // Firing underwater wears the gun twice as fast.
            boolean underwater = player.isUnderWater();
            int durabilityCost = underwater ? 2 : 1;
            // Durability is charged before the misfire roll, so a misfire still wears the gun.
            gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));
            float misfireChance = getFireProfile().misfireChance();
            // nextFloat returns a value in [0, 1), so a chance of 0 never misfires.
            if (player.getRandom().nextFloat() < misfireChance) {
                // A misfire leaves the cartridge in the chamber.
                playDudSound(serverLevel, player);
                // Because the cylinder has already turned, the unfired cartridge comes back under
                // the hammer only after the other chambers have been pulled.
                return;
            }
            // The bullet type is read before spendCartridge, and LOADED_AMMO is set to the
            // matching cartridge just before fire(), which takes its ammo from getLoadedAmmo.
            boolean iron = CylinderData.hasIronBullet(gun, chamber);
            CylinderData.spendCartridge(gun, chamber);
            gun.set(SulfurDataComponents.LOADED_AMMO.get(),
                    BuiltInRegistries.ITEM.wrapAsHolder(iron ? getIronCartridgeItem() : getCopperCartridgeItem()));
            fire(level, player, gun);
            startPostFireVisualHold(player, gun);
            playDudSound(serverLevel, player);
        } else {
            // Empty or spent chamber: only the hammer strikes.
            playDudSound(serverLevel, player);
        }
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        RandomSource random = player.getRandom();
        // Spread is the base degrees scaled by the current multiplier; for example, 8 degrees
        // times 1.5 gives 12.
        Vec3 direction = randomSpreadDirection(player, random,
                getBaseSpreadDegrees() * getCurrentSpreadMultiplier(gun, player));
        AmmoItem ammo = getLoadedAmmo(gun);
        // With no loaded ammo no bullet is spawned, yet the flame, smoke, sound and recoil still
        // follow.
        if (ammo != null) {
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
            bullet.setDamage(getDamage(ammo));
            bullet.setKnockbackStrength(getKnockbackStrength(ammo));
            bullet.setArmorPenetration(getArmorPenetration(ammo));
            bullet.setSmokeScale(getSmokeScale());
            bullet.setFlashScale(getFlashScale());
            bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0f);
            serverLevel.addFreshEntity(bullet);
        }

        Vec3 muzzle = player.getEyePosition();
        int flameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle, direction,
                flameCount, 0.03, 0.05, 0.03, random);

        // The smoke count is scaled and rounded: a roll of 20 at scale 0.2 gives round(4.0) = 4
        // particles, and a subclass's 0.25 scale gives 5.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * getSmokeScale());
        ParticleUtil.sendDirectionalBurst(serverLevel,
                () -> ParticleUtil.randomGunSmokeShot(random, getSmokeScale()), muzzle,
                direction, smokeCount, 0.1, 0.08, 0.05, random);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.PISTOL_SHOT.get(), SoundSource.PLAYERS, 1.5F, 0.9F);

        applyRecoil(serverLevel, player, getFireProfile().recoilStrength());
    }

    /**
     * Charge ticks for each cartridge-loading mob step; subclasses override this to change loading
     * speed.
     */
    protected int getMobCartridgeChargeTicks() {
        return CARTRIDGE_CHARGE_TICKS;
    }

    @Override
    public int getMobLoadStepActionCooldownTicks(ItemStack gun, int stepIndex) {
        return CHAMBER_ACTION_COOLDOWN_TICKS;
    }

    @Override
    public boolean needsMobCylinderDetach(ItemStack gun) {
        // Mob reloading is told to detach the cylinder; the two methods below supply its item and
        // move chamber data between stacks with CylinderData.transfer.
        return true;
    }

    @Override
    public Item getMobCylinderItem(ItemStack gun) {
        return getCylinderItem();
    }

    @Override
    public void transferMobCylinderData(ItemStack from, ItemStack to) {
        CylinderData.transfer(from, to);
    }

    /**
     * Spent means powder with no bullet; such a chamber gets a real eject step during mob loading.
     */
    private static boolean hasSpentCasing(ItemStack gun, int chamber) {
        return CylinderData.hasPowder(gun, chamber) && !CylinderData.hasBullet(gun, chamber);
    }

    /**
     * Two steps per chamber: even steps eject a spent casing, odd steps
     * load a cartridge.
     */
    @Override
    public int getLoadStepCount() {
        // Step index i works on chamber i / 2: for example, step 7 is odd, so it loads chamber 3,
        // while step 6 ejects from chamber 3.
        return 12;
    }

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
        if (stepIndex % 2 == 0) {
            // An even step on a chamber without a spent casing shows Items.AIR and, in the
            // charge-time method below, takes 0 ticks, so it passes with nothing to do.
            return hasSpentCasing(gun, stepIndex / 2) ? getDeformedCasingItem() : Items.AIR;
        }
        return mobUsesCopperAmmo(gun) ? getCopperCartridgeItem() : getIronCartridgeItem();
    }

    @Override
    public int getMobLoadStepChargeTicks(ItemStack gun, int stepIndex) {
        if (stepIndex % 2 == 0) {
            return hasSpentCasing(gun, stepIndex / 2) ? EJECT_CASING_TICKS : 0;
        }
        return getMobCartridgeChargeTicks();
    }

    @Override
    public @Nullable SoundEvent getMobLoadStepChargeTickSound(ItemStack gun, int stepIndex) {
        // Eject steps use the chain-hit tick sound and, in the next method, no completion sound;
        // load steps keep the parent's sounds.
        return stepIndex % 2 == 0 ? SoundEvents.CHAIN_HIT
                : super.getMobLoadStepChargeTickSound(gun, stepIndex);
    }

    @Override
    public @Nullable SoundEvent getMobLoadStepCompletionSound(ItemStack gun, int stepIndex) {
        return stepIndex % 2 == 0 ? null : super.getMobLoadStepCompletionSound(gun, stepIndex);
    }

    @Override
    public void completeMobLoadStep(ServerLevel level, LivingEntity shooter, ItemStack gun, int stepIndex) {
        int chamber = stepIndex / 2;
        if (stepIndex % 2 == 0) {
            if (hasSpentCasing(gun, chamber)) {
                CylinderData.ejectCasing(gun, chamber);
            }
            return;
        }
        // addCartridge takes an iron flag, so copper ammo passes false.
        CylinderData.addCartridge(gun, chamber, !mobUsesCopperAmmo(gun));
    }

    @Override
    public boolean needsMobPrime(ItemStack gun) {
        return true;
    }

    @Override
    public void performMobPrime(Level level, ItemStack gun) {
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
    }

    @Override
    public boolean needsMobFullReload(ItemStack gun) {
        // A full reload is requested only once no chamber is loaded, so a partly loaded cylinder
        // keeps firing.
        return !CylinderData.hasAnyLoadedChamber(gun);
    }

    @Override
    public void onMobFired(ItemStack gun) {
        // The current chamber is spent and then the cylinder turns, reaching the same end state as
        // a player's shot, where the index is captured first.
        int chamber = CylinderData.currentChamber(gun);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        CylinderData.spendCartridge(gun, chamber);
        CylinderData.advanceChamber(gun);
    }

    @Override
    public void resetMobGun(ItemStack gun) {
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.REVOLVER_OPEN.get(), false);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
        CylinderData.clear(gun);
    }

    @Override
    public float getMobMisfireChance(ServerLevel level, LivingEntity shooter, ItemStack gun) {
        return getFireProfile().misfireChance();
    }

    /** The hammer drops and the cylinder turns on to the next chamber. */
    @Override
    public void onMobMisfire(ServerLevel level, LivingEntity shooter, ItemStack gun) {
        // No cartridge is spent, so the misfired round stays in its chamber, as on the player
        // path.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        CylinderData.advanceChamber(gun);
    }

    /**
     * The shot a mob would fire from the current chamber, or null when
     * that chamber holds no live cartridge.
     */
    @Override
    public ReloadableGunItem.@Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
        int chamber = CylinderData.currentChamber(gun);
        // Null here covers empty and spent chambers alike; the instanceof check also yields null
        // if a cartridge getter returns a non-ammo item.
        if (!CylinderData.hasPowder(gun, chamber) || !CylinderData.hasBullet(gun, chamber)) {
            return null;
        }
        Item cartridgeItem = CylinderData.hasIronBullet(gun, chamber)
                ? getIronCartridgeItem()
                : getCopperCartridgeItem();
        if (!(cartridgeItem instanceof AmmoItem ammo)) {
            return null;
        }
        return new ReloadableGunItem.MobShotProfile(ammo, getDamage(ammo), getVelocity(ammo),
                getKnockbackStrength(ammo), getArmorPenetration(ammo), getSmokeScale(), getFlashScale(),
                SulfurSoundEvents.PISTOL_SHOT.get());
    }

}
