/*
 * A revolver cylinder held in the main hand, which loads its chambers one at a time through a
 * hold-to-use action fed from the offhand. resolveChargePhase is re-run at use start, for the
 * duration, on every use tick and at finish. Swapping the offhand item or filling the target
 * chamber therefore changes or stops the action. Chamber state lives on the stack through
 * CylinderData, and the tooltip reuses the revolver's damage and velocity for iron and copper
 * bullets.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurItems;

import java.util.List;
import java.util.Optional;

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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The Colt revolver's loose cylinder, loaded while held in the main hand:
 *
 * - Offhand gunpowder + held use: fills the first empty chamber.
 * - Offhand bullet + held use: seats it into the first powder-loaded,
 *   bullet-less chamber.
 */
public class ColtCylinderItem extends Item {
    private static final int POWDER_CHARGE_TICKS = 20;
    private static final int BULLET_CHARGE_TICKS = 16;
    private static final int CHAMBER_ACTION_COOLDOWN_TICKS = 2;
    /**
     * The chain sound plays on every tenth elapsed tick; for example, the 20-tick powder load
     * sounds at elapsed tick 10.
     */
    private static final int CHARGE_TICK_SOUND_INTERVAL_TICKS = 10;

    private enum ChargePhase {POWDER, BULLET}

    private static boolean isBullet(ItemStack stack) {
        return stack.is(SulfurItems.IRON_BULLET.get()) || stack.is(SulfurItems.COPPER_BULLET.get());
    }

    /** Active loading phase, or null when no phase has a valid target. */
    private static ChargePhase resolveChargePhase(ItemStack cylinder, ItemStack offhand) {
        // Powder takes priority. Offhand gunpowder with any empty chamber gives POWDER, while a
        // bullet gives BULLET only if some chamber has powder but no bullet. A negative slot index
        // means no such chamber exists.
        if (offhand.is(Items.GUNPOWDER) && CylinderData.nextEmptyPowderSlot(cylinder) >= 0) {
            return ChargePhase.POWDER;
        }
        if (isBullet(offhand) && CylinderData.nextPowderedUnbulletedSlot(cylinder) >= 0) {
            return ChargePhase.BULLET;
        }
        return null;
    }

    public ColtCylinderItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack itemStack) {
        AmmoItem iron = SulfurItems.IRON_BULLET.get();
        AmmoItem copper = SulfurItems.COPPER_BULLET.get();
        List<AmmoInfo> ammo = List.of(
                new AmmoInfo(new ItemStack(iron), ColtRevolverItem.getDamage(iron), ColtRevolverItem.getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), ColtRevolverItem.getDamage(copper), ColtRevolverItem.getVelocity(copper))
        );
        // The cylinder is shown as not two-handed, needing no ignition and no loose powder.
        return Optional.of(new AmmoTooltip(false, false, false, ammo));
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack itemStack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Acts on the cylinder held in the MAIN hand; the offhand feeds it.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack cylinder = player.getItemInHand(hand);
        if (resolveChargePhase(cylinder, player.getOffhandItem()) == null) {
            // Returns FAIL when the offhand holds nothing loadable or no chamber fits, so no use
            // starts.
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        // The duration follows the current phase: 20 ticks for powder and 16 for a bullet. It is 0
        // when nothing can be loaded or the user is not a player.
        if (user instanceof Player player) {
            ChargePhase phase = resolveChargePhase(itemStack, player.getOffhandItem());
            if (phase == ChargePhase.POWDER) {
                return POWDER_CHARGE_TICKS;
            }
            if (phase == ChargePhase.BULLET) {
                return BULLET_CHARGE_TICKS;
            }
        }
        return 0;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return;
        }

        ChargePhase phase = resolveChargePhase(itemStack, player.getOffhandItem());
        // The use stops as soon as the offhand no longer feeds a valid phase, for example when the
        // powder is swapped out or every chamber is already filled.
        if (phase == null) {
            player.stopUsingItem();
            return;
        }

        int totalTicks = phase == ChargePhase.POWDER ? POWDER_CHARGE_TICKS : BULLET_CHARGE_TICKS;
        // Elapsed time is measured against the current phase's total, since ticksRemaining counts
        // down from the use duration.
        int ticksElapsed = totalTicks - ticksRemaining;
        if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return itemStack;
        }

        ItemStack offhand = player.getOffhandItem();
        ChargePhase phase = resolveChargePhase(itemStack, offhand);
        // The phase is checked again at finish, and the stack is returned without consuming
        // anything if no valid phase remains.
        if (phase == null) {
            return itemStack;
        }

        if (phase == ChargePhase.POWDER) {
            // The chamber index is read before anything changes, and the phase check guarantees it
            // is non-negative.
            int chamber = CylinderData.nextEmptyPowderSlot(itemStack);
            // Players with infinite materials load without losing the offhand item.
            if (!player.hasInfiniteMaterials()) {
                offhand.shrink(1);
            }
            CylinderData.addPowder(itemStack, chamber);
        } else {
            int chamber = CylinderData.nextPowderedUnbulletedSlot(itemStack);
            // The bullet type is read before shrinking, because shrinking a last single item
            // empties the stack and it would no longer match iron. Any bullet that is not iron is
            // stored as copper.
            boolean iron = offhand.is(SulfurItems.IRON_BULLET.get());
            if (!player.hasInfiniteMaterials()) {
                offhand.shrink(1);
            }
            CylinderData.addBullet(itemStack, chamber, iron);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);

        // Short cooldown on the cylinder after each chamber action.
        player.getCooldowns().addCooldown(itemStack, CHAMBER_ACTION_COOLDOWN_TICKS);
        // Returns the same cylinder stack so it stays in the hand with its updated chambers.
        return itemStack;
    }
}
