/*
 * Specialises the base revolver for .44 ammunition: it supplies higher per-shot stats, a longer
 * weapon length, a slower mob cartridge load and the .44 cylinder, cartridge and casing items, and
 * the inherited firing and loading code reads all of these through the overridden getters. Opening
 * the gate also empties the cylinder. performAction2 lets the parent toggle the gate, then
 * compares the open flag before and after. Only a closed-to-open change on the server with the
 * cylinder fitted runs ejectAllCasings, which clears the chambers and drops what they held as
 * grouped stacks. Mobs get the same emptying through onMobGateOpened, but nothing is dropped.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Long-barrel .44 revolver with a 6-chamber cylinder. Opening the
 * loading gate throws out spent casings and unfired cartridges.
 */
public class SmithRevolver3Item extends SmithRevolverItem {
    /**
     * Velocities reach the bullet's shoot call, and damage, knockback and armor penetration reach
     * its setters, through the getters the inherited fire() calls; each of these stats is higher
     * than the parent's matching one.
     */
    private static final float IRON_VELOCITY = 5.0F;
    private static final float COPPER_VELOCITY = 6.0F;
    private static final float IRON_DAMAGE = 28.0F;
    private static final float IRON_KNOCKBACK = 0.5F;
    private static final float COPPER_DAMAGE = 24.0F;
    private static final float COPPER_KNOCKBACK = 0.45F;
    private static final float IRON_ARMOR_PENETRATION = 0.45F;
    private static final float COPPER_ARMOR_PENETRATION = 0.35F;
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.05F, 0.95F);
    private static final float SMOKE_SCALE = 0.25F;
    private static final float FLASH_SCALE = 0.25F;

    @Override
    protected FireProfile getFireProfile() {
        return FIRE_PROFILE;
    }

    @Override
    protected WeaponLength getWeaponLength() {
        return WeaponLength.LONG;
    }

    @Override
    protected float getSmokeScale() {
        return SMOKE_SCALE;
    }

    @Override
    protected float getFlashScale() {
        return FLASH_SCALE;
    }

    /**
     * The inherited mob loading uses this for each cartridge-loading step, so a mob takes 16 ticks
     * per .44 cartridge instead of the parent's 12.
     */
    private static final int CARTRIDGE_CHARGE_TICKS_44 = 16;
    private static final float SPREAD_DEGREES = 6.0F;

    /** Mob charge time for loading one .44 cartridge. */
    @Override
    protected int getMobCartridgeChargeTicks() {
        return CARTRIDGE_CHARGE_TICKS_44;
    }

    /**
     * Tighter aim than the base revolver.
     */
    @Override
    public float getBaseSpreadDegrees() {
        return SPREAD_DEGREES;
    }

    @Override
    protected float getVelocity(AmmoItem ammo) {
        // Only the .44 copper cartridge gets copper values; any other ammo, including the parent's
        // cartridges, is treated as iron.
        return ammo == SulfurItems.COPPER_CARTRIDGE_44.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    @Override
    protected float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_44.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    @Override
    protected float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_44.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    @Override
    protected float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_44.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    @Override
    protected Item getCylinderItem() {
        return SulfurItems.SMITH_CYLINDER_3.get();
    }

    @Override
    protected Item getIronCartridgeItem() {
        return SulfurItems.IRON_CARTRIDGE_44.get();
    }

    @Override
    protected Item getCopperCartridgeItem() {
        return SulfurItems.COPPER_CARTRIDGE_44.get();
    }

    @Override
    protected Item getDeformedCasingItem() {
        return SulfurItems.DEFORMED_CARTRIDGE_CASE_44.get();
    }

    public SmithRevolver3Item(Item.Properties properties) {
        super(properties);
    }

    /**
     * Opening the gate empties every chamber at once: spent casings and
     * unfired cartridges drop at the player.
     */
    @Override
    protected void performAction2(Level level, Player player, ItemStack gun) {
        // The flag is read before super toggles it, so the later check can tell an opening from a
        // closing; closing the gate ejects nothing.
        boolean wasOpen = gun.getOrDefault(SulfurDataComponents.REVOLVER_OPEN.get(), false);
        super.performAction2(level, player, gun);
        boolean justOpened = !wasOpen && gun.getOrDefault(SulfurDataComponents.REVOLVER_OPEN.get(), false);
        // Items are spawned only on the server, and nothing is ejected while the cylinder is taken
        // out.
        if (justOpened && gun.getOrDefault(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true)
                && level instanceof ServerLevel serverLevel) {
            ejectAllCasings(serverLevel, player, gun);
        }
    }

    /**
     * A fired chamber drops as a deformed casing; a loaded chamber drops
     * back as an iron or copper cartridge, matching its bullet.
     */
    private static void ejectAllCasings(ServerLevel level, Player player, ItemStack gun) {
        // Chambers are tallied rather than dropped one by one, so at most three stacks appear: for
        // example, two fired chambers, three iron-loaded chambers and one empty chamber give a
        // stack of two deformed casings and a stack of three iron cartridges.
        int spentCasings = 0;
        int ironCartridges = 0;
        int copperCartridges = 0;
        for (int chamber = 0; chamber < CylinderData.CHAMBER_COUNT; chamber++) {
            // A chamber without powder is left untouched; with powder, a bullet means an unfired
            // cartridge and no bullet means a spent casing.
            if (CylinderData.hasPowder(gun, chamber)) {
                if (CylinderData.hasBullet(gun, chamber)) {
                    // The bullet type is read before clearChamber so that the count reflects what
                    // the chamber held.
                    boolean iron = CylinderData.hasIronBullet(gun, chamber);
                    CylinderData.clearChamber(gun, chamber);
                    if (iron) {
                        ironCartridges++;
                    } else {
                        copperCartridges++;
                    }
                } else {
                    CylinderData.ejectCasing(gun, chamber);
                    spentCasings++;
                }
            }
        }
        if (spentCasings > 0) {
            // Each stack spawns at the player's eye height.
            player.spawnAtLocation(level, new ItemStack(SulfurItems.DEFORMED_CARTRIDGE_CASE_44.get(), spentCasings),
                    player.getEyeHeight());
        }
        if (ironCartridges > 0) {
            player.spawnAtLocation(level, new ItemStack(SulfurItems.IRON_CARTRIDGE_44.get(), ironCartridges),
                    player.getEyeHeight());
        }
        if (copperCartridges > 0) {
            player.spawnAtLocation(level, new ItemStack(SulfurItems.COPPER_CARTRIDGE_44.get(), copperCartridges),
                    player.getEyeHeight());
        }
    }

    // Mobs empty the cylinder in place when the gate opens: loaded chambers
    // are cleared and spent casings ejected, without dropping any items.
    @Override
    public void onMobGateOpened(ServerLevel level, LivingEntity shooter, ItemStack gun) {
        // Without a cylinder there are no chambers to empty, matching the player path.
        if (!gun.getOrDefault(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true)) {
            return;
        }
        for (int chamber = 0; chamber < CylinderData.CHAMBER_COUNT; chamber++) {
            // Unlike ejectAllCasings, this tests the bullet first, so a chamber holding a bullet
            // is cleared whether or not it has powder.
            if (CylinderData.hasBullet(gun, chamber)) {
                CylinderData.clearChamber(gun, chamber);
            } else if (CylinderData.hasPowder(gun, chamber)) {
                CylinderData.ejectCasing(gun, chamber);
            }
        }
    }
}
