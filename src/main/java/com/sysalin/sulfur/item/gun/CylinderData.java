package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Data accessors for a six-chamber cylinder. Powder, iron bullets and copper bullets are each stored in
 * their own data component as a bit mask with one bit per chamber (bits 0..{@link #CHAMBER_COUNT}-1).
 *
 * <p>A chamber can be powdered, bulleted or both; "loaded" means both. Spending a cartridge removes only
 * the bullet, leaving the powder behind as a spent casing until it is ejected.
 */
public final class CylinderData {
    public static final int CHAMBER_COUNT = 6;

    private CylinderData() {
    }

    /**
     * An absent component reads as 0, so a fresh stack has every chamber empty; the three masks
     * are independent and only valid bits are 0..CHAMBER_COUNT-1.
     */
    private static int powderMask(ItemStack stack) {
        return stack.getOrDefault(SulfurDataComponents.CYLINDER_POWDER_MASK.get(), 0);
    }

    private static int ironMask(ItemStack stack) {
        return stack.getOrDefault(SulfurDataComponents.CYLINDER_IRON_MASK.get(), 0);
    }

    private static int copperMask(ItemStack stack) {
        return stack.getOrDefault(SulfurDataComponents.CYLINDER_COPPER_MASK.get(), 0);
    }

    public static boolean hasPowder(ItemStack stack, int chamber) {
        // Shift binds tighter than &, so this tests bit "chamber"; a chamber outside 0..5 reads
        // bits no setter here writes and returns false.
        return (powderMask(stack) & 1 << chamber) != 0;
    }

    public static boolean hasBullet(ItemStack stack, int chamber) {
        // A chamber counts as bulleted if either mask has its bit; iron and copper are never both
        // required.
        int bit = 1 << chamber;
        return (ironMask(stack) & bit) != 0 || (copperMask(stack) & bit) != 0;
    }

    /** Which bullet type a loaded chamber holds. Meaningless for an empty/spent chamber — only consult this
     *  knowing the chamber holds a bullet. */
    public static boolean hasIronBullet(ItemStack stack, int chamber) {
        // Only the iron mask is read, so false here means copper only when hasBullet is true.
        return (ironMask(stack) & 1 << chamber) != 0;
    }

    public static boolean hasAnyLoadedChamber(ItemStack stack) {
        for (int i = 0; i < CHAMBER_COUNT; i++) {
            // Loaded means powder and a bullet together; a spent casing (powder only) or a dry
            // bullet does not count.
            if (hasPowder(stack, i) && hasBullet(stack, i)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasEveryChamberLoaded(ItemStack stack) {
        for (int i = 0; i < CHAMBER_COUNT; i++) {
            // One missing powder or bullet in any of the six chambers makes this false.
            if (!hasPowder(stack, i) || !hasBullet(stack, i)) {
                return false;
            }
        }
        return true;
    }

    /** First chamber with no powder, or -1 when every chamber has powder. */
    static int nextEmptyPowderSlot(ItemStack stack) {
        // Scans upward from chamber 0, so powder fills the lowest free chamber first; bullets are
        // ignored.
        int mask = powderMask(stack);
        for (int i = 0; i < CHAMBER_COUNT; i++) {
            if ((mask & 1 << i) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** First chamber holding powder but no bullet, or -1 otherwise. */
    static int nextPowderedUnbulletedSlot(ItemStack stack) {
        int powder = powderMask(stack);
        // Either bullet type marks the chamber as bulleted, so a chamber with copper is skipped
        // just like one with iron.
        int bulleted = ironMask(stack) | copperMask(stack);
        for (int i = 0; i < CHAMBER_COUNT; i++) {
            int bit = 1 << i;
            if ((powder & bit) != 0 && (bulleted & bit) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Lowest chamber that is neither powdered nor bullet-loaded, or -1 when every chamber holds powder or a bullet. */
    static int nextEmptyChamber(ItemStack stack) {
        // A chamber with only a spent casing or only a bullet counts as occupied here.
        int occupied = powderMask(stack) | ironMask(stack) | copperMask(stack);
        for (int i = 0; i < CHAMBER_COUNT; i++) {
            if ((occupied & 1 << i) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Adds powder to a chamber. */
    static void addPowder(ItemStack stack, int chamber) {
        // ORing the bit makes a repeated call on the same chamber leave the mask unchanged.
        stack.set(SulfurDataComponents.CYLINDER_POWDER_MASK.get(), powderMask(stack) | 1 << chamber);
    }

    /**
     * Puts a complete cartridge — powder plus one bullet of the chosen kind — into a chamber in a single step.
     * Pass {@code iron} to pick the iron bullet, else copper.
     */
    static void addCartridge(ItemStack stack, int chamber, boolean iron) {
        // Powder and bullet are set with separate component writes; the result is the same
        // whichever order.
        addPowder(stack, chamber);
        addBullet(stack, chamber, iron);
    }

    /** Loads a bullet of the given kind into a chamber, recording whether it's iron or copper. */
    static void addBullet(ItemStack stack, int chamber, boolean iron) {
        int bit = 1 << chamber;
        if (iron) {
            // Only one mask gains the bit; a chamber already holding the other kind keeps that bit
            // too, so it would read as both.
            stack.set(SulfurDataComponents.CYLINDER_IRON_MASK.get(), ironMask(stack) | bit);
        } else {
            stack.set(SulfurDataComponents.CYLINDER_COPPER_MASK.get(), copperMask(stack) | bit);
        }
    }

    /**
     * Empties a chamber of powder and bullet alike. A no-op on an empty chamber, so callers need not guard.
     */
    static void clearChamber(ItemStack stack, int chamber) {
        // Example: chamber 2 gives keepMask ~0b000100, clearing only bit 2 and keeping the rest.
        int keepMask = ~(1 << chamber);
        // All three masks are rewritten even if unchanged, so the components exist afterwards with
        // value 0 rather than being absent.
        stack.set(SulfurDataComponents.CYLINDER_POWDER_MASK.get(), powderMask(stack) & keepMask);
        stack.set(SulfurDataComponents.CYLINDER_IRON_MASK.get(), ironMask(stack) & keepMask);
        stack.set(SulfurDataComponents.CYLINDER_COPPER_MASK.get(), copperMask(stack) & keepMask);
    }

    /**
     * Chamber holding powder but no bullet (a spent casing), scanning from the top ({@link #CHAMBER_COUNT} - 1
     * down to 0), or -1 when no chamber is in that state. A chamber that still holds a bullet is never returned.
     */
    static int nextSpentCasingChamber(ItemStack stack) {
        int powder = powderMask(stack);
        int bullet = ironMask(stack) | copperMask(stack);
        // Scanning from the top makes this pick the highest spent chamber, the opposite order to
        // the loading scans.
        for (int i = CHAMBER_COUNT - 1; i >= 0; i--) {
            int bit = 1 << i;
            if ((powder & bit) != 0 && (bullet & bit) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Spends a cartridge after it fires — the bullet leaves the chamber but the powder casing stays. */
    static void spendCartridge(ItemStack stack, int chamber) {
        int keepMask = ~(1 << chamber);
        // Powder is left untouched, which is what turns a fired chamber into a spent casing for
        // nextSpentCasingChamber.
        stack.set(SulfurDataComponents.CYLINDER_IRON_MASK.get(), ironMask(stack) & keepMask);
        stack.set(SulfurDataComponents.CYLINDER_COPPER_MASK.get(), copperMask(stack) & keepMask);
    }

    /** Strips the powder casing out of a chamber. */
    static void ejectCasing(ItemStack stack, int chamber) {
        // Bullet masks are untouched, so ejecting a chamber that still holds a bullet leaves a dry
        // bullet.
        stack.set(SulfurDataComponents.CYLINDER_POWDER_MASK.get(), powderMask(stack) & ~(1 << chamber));
    }

    /** The chamber currently under the hammer; 0 when none is recorded. */
    static int currentChamber(ItemStack stack) {
        return stack.getOrDefault(SulfurDataComponents.CYLINDER_CURRENT_CHAMBER.get(), 0);
    }

    /** Advances the current chamber by one, wrapping around after the last. */
    static void advanceChamber(ItemStack stack) {
        // Example: chamber 5 plus one is 6, and 6 % 6 wraps to chamber 0.
        stack.set(SulfurDataComponents.CYLINDER_CURRENT_CHAMBER.get(), (currentChamber(stack) + 1) % CHAMBER_COUNT);
    }

    /**
     * Copies the cylinder state — all three masks and the current chamber — from {@code from} to {@code to},
     * then clears {@code from}.
     */
    static void transfer(ItemStack from, ItemStack to) {
        // Absent components on the source are written to the target as explicit zeros.
        to.set(SulfurDataComponents.CYLINDER_POWDER_MASK.get(), powderMask(from));
        to.set(SulfurDataComponents.CYLINDER_IRON_MASK.get(), ironMask(from));
        to.set(SulfurDataComponents.CYLINDER_COPPER_MASK.get(), copperMask(from));
        to.set(SulfurDataComponents.CYLINDER_CURRENT_CHAMBER.get(), currentChamber(from));
        // Clearing happens after every read; doing it first would copy zeros.
        clear(from);
    }

    /** Removes the cylinder components entirely. */
    static void clear(ItemStack stack) {
        // Removing rather than zeroing makes the stack read exactly as a fresh, empty one.
        stack.remove(SulfurDataComponents.CYLINDER_POWDER_MASK.get());
        stack.remove(SulfurDataComponents.CYLINDER_IRON_MASK.get());
        stack.remove(SulfurDataComponents.CYLINDER_COPPER_MASK.get());
        stack.remove(SulfurDataComponents.CYLINDER_CURRENT_CHAMBER.get());
    }
}
