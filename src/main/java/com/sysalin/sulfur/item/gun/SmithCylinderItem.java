/*
 * Treats a revolver cylinder held in the main hand as a loading tool. Holding use with matching
 * cartridges in the offhand fills the next empty chamber, and holding use without them ejects the
 * next spent casing. Chamber contents are read and written through CylinderData. Whether the item
 * is SMITH_CYLINDER_3 decides the cartridge family, casing item, load time and the revolver whose
 * stats fill the tooltip. The action is checked again at start, on every tick and on completion,
 * and ends with a short cooldown.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

public class SmithCylinderItem extends Item {

    private enum ChamberAction {
        LOAD_CARTRIDGE,
        EJECT_CASING
    }

    /**
     * Load times in ticks for SMITH_CYLINDER_3 and for every other cylinder, plus one eject time
     * for both.
     */
    private static final int CARTRIDGE_CHARGE_TICKS_22 = 12;
    private static final int CARTRIDGE_CHARGE_TICKS_44 = 16;
    private static final int EJECT_CASING_TICKS = 24;

    private static boolean isFortyFour(ItemStack cylinder) {
        return cylinder.is(SulfurItems.SMITH_CYLINDER_3.get());
    }

    /**
     * SMITH_CYLINDER_3 accepts only the _44 cartridges, and any other cylinder accepts only the
     * plain ones.
     */
    private static boolean isIronCartridge(ItemStack cylinder, ItemStack stack) {
        return stack.is(isFortyFour(cylinder) ? SulfurItems.IRON_CARTRIDGE_44.get() : SulfurItems.IRON_CARTRIDGE.get());
    }

    private static boolean isCopperCartridge(ItemStack cylinder, ItemStack stack) {
        return stack.is(isFortyFour(cylinder) ? SulfurItems.COPPER_CARTRIDGE_44.get() : SulfurItems.COPPER_CARTRIDGE.get());
    }

    private static boolean isCartridge(ItemStack cylinder, ItemStack stack) {
        return isIronCartridge(cylinder, stack) || isCopperCartridge(cylinder, stack);
    }

    private static Item getDeformedCasingItem(ItemStack cylinder) {
        return isFortyFour(cylinder)
                ? SulfurItems.DEFORMED_CARTRIDGE_CASE_44.get()
                : SulfurItems.DEFORMED_CARTRIDGE_CASE.get();
    }

    private static int getCartridgeChargeTicks(ItemStack cylinder) {
        return isFortyFour(cylinder) ? CARTRIDGE_CHARGE_TICKS_44 : CARTRIDGE_CHARGE_TICKS_22;
    }

    /**
     * Only a matching cartridge blocks ejecting. Any other offhand item, or none, allows it.
     */
    private static boolean canEjectCasing(ItemStack cylinder, ItemStack offhand) {
        return !isCartridge(cylinder, offhand);
    }

    /**
     * Loading wins whenever a matching cartridge and an empty chamber exist. Holding a matching
     * cartridge with no empty chamber gives null even if spent casings remain, so the cartridges
     * must leave the offhand before ejecting.
     */
    private static ChamberAction resolveChamberAction(ItemStack cylinder, ItemStack offhand) {
        if (isCartridge(cylinder, offhand) && CylinderData.nextEmptyChamber(cylinder) >= 0) {
            return ChamberAction.LOAD_CARTRIDGE;
        }
        if (canEjectCasing(cylinder, offhand) && CylinderData.nextSpentCasingChamber(cylinder) >= 0) {
            return ChamberAction.EJECT_CASING;
        }
        return null;
    }

    public SmithCylinderItem(Properties properties) {
        super(properties);
    }

    /**
     * Casts the registered revolver to SmithRevolverItem to reuse its damage and velocity figures.
     */
    private static SmithRevolverItem getGun(ItemStack cylinder) {
        return (SmithRevolverItem) (
                isFortyFour(cylinder)
                        ? SulfurItems.SMITH_REVOLVER_3.get()
                        : SulfurItems.SMITH_REVOLVER_1.get()
        );
    }

    /**
     * Lists both accepted cartridges with the stats the matching revolver gives them.
     */
    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack cylinder) {
        SmithRevolverItem gun = getGun(cylinder);
        AmmoItem iron = isFortyFour(cylinder) ? SulfurItems.IRON_CARTRIDGE_44.get() : SulfurItems.IRON_CARTRIDGE.get();
        AmmoItem copper = isFortyFour(cylinder) ? SulfurItems.COPPER_CARTRIDGE_44.get() : SulfurItems.COPPER_CARTRIDGE.get();

        List<AmmoInfo> ammoInfos = List.of(
                new AmmoInfo(new ItemStack(iron), gun.getDamage(iron), gun.getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), gun.getDamage(copper), gun.getVelocity(copper))
        );

        return Optional.of(new AmmoTooltip(false, false, false, ammoInfos));
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack itemStack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack cylinder = player.getItemInHand(hand);

        if (resolveChamberAction(cylinder, player.getOffhandItem()) != null) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.FAIL;
    }

    @Override
    public int getUseDuration(ItemStack cylinder, LivingEntity user) {
        if (!(user instanceof Player player)) {
            return 0;
        }

        // The case null branch covers the no-action result and gives a zero-length use.
        return switch (resolveChamberAction(cylinder, player.getOffhandItem())) {
            case LOAD_CARTRIDGE -> getCartridgeChargeTicks(cylinder);
            case EJECT_CASING -> EJECT_CASING_TICKS;
            case null -> 0;
        };
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack cylinder, int ticksRemaining) {
        if (level.isClientSide() || !(user instanceof Player player)) {
            return;
        }

        // Checked again every tick, so swapping the offhand or filling the cylinder mid-hold stops
        // the use.
        ChamberAction action = resolveChamberAction(cylinder, player.getOffhandItem());
        if (action == null) {
            player.stopUsingItem();
            return;
        }

        int totalTicks = action == ChamberAction.LOAD_CARTRIDGE ? getCartridgeChargeTicks(cylinder) : EJECT_CASING_TICKS;
        int elapsedTicks = totalTicks - ticksRemaining;

        // One sound every 10 elapsed ticks: a 24-tick eject plays at 10 and 20, while 12- and
        // 16-tick loads play once, at 10.
        if (elapsedTicks > 0 && elapsedTicks % 10 == 0) {
            SoundEvent soundEvent = action == ChamberAction.EJECT_CASING
                    ? SoundEvents.CHAIN_HIT
                    : SoundEvents.ARMOR_EQUIP_CHAIN.value();

            level.playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    soundEvent,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack cylinder, Level level, LivingEntity user) {
        if (level.isClientSide() || !(user instanceof Player player)) {
            return cylinder;
        }

        ItemStack offhand = player.getOffhandItem();
        ChamberAction action = resolveChamberAction(cylinder, offhand);

        if (action == null) {
            return cylinder;
        }

        if (action == ChamberAction.LOAD_CARTRIDGE) {
            // The index and iron flag are read before shrinking, because taking the last cartridge
            // empties the offhand and it would no longer match.
            int chamberIndex = CylinderData.nextEmptyChamber(cylinder);
            boolean iron = isIronCartridge(cylinder, offhand);

            // Players with infinite materials keep the cartridge.
            if (!player.hasInfiniteMaterials()) {
                offhand.shrink(1);
            }

            CylinderData.addCartridge(cylinder, chamberIndex, iron);

            level.playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    SoundEvents.ITEM_PICKUP,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
        } else {
            // Each finished eject clears one spent chamber and drops the deformed casing that
            // matches the cylinder.
            int chamberIndex = CylinderData.nextSpentCasingChamber(cylinder);
            CylinderData.ejectCasing(cylinder, chamberIndex);

            player.spawnAtLocation(
                    (ServerLevel) level,
                    new ItemStack(getDeformedCasingItem(cylinder)),
                    player.getEyeHeight()
            );
        }

        // A 2-tick cooldown separates repeated load or eject cycles.
        player.getCooldowns().addCooldown(cylinder, 2);
        return cylinder;
    }
}
