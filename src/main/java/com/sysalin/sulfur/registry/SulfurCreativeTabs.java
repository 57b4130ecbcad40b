/*
 * Registers three creative mode tabs in the "sulfur" namespace, for weapons, ammo and materials,
 * through one shared deferred register. A supplier builds each tab lazily, setting a translatable
 * title, an icon supplier and a display callback. The callback adds items in the order written,
 * and that is the order players see in the tab. Every item comes from a SulfurItems holder through
 * get(), so those holders must resolve by the time a tab's icon or contents are built.
 */
package com.sysalin.sulfur.registry;

import com.sysalin.sulfur.platform.DeferredHolder;
import com.sysalin.sulfur.platform.DeferredRegister;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;

public class SulfurCreativeTabs {

    /**
     * All three tab fields register through this one register, under the paths "weapons", "ammo"
     * and "materials".
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, "sulfur");

    /**
     * The icon is itself a supplier of the third Smith revolver's default stack, so it is only
     * read when the tab is shown, not when this field initializes. Without a language entry for
     * itemGroup.sulfur.weapons, the raw key shows as the title.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WEAPONS = CREATIVE_MODE_TABS.register("weapons",
            () -> FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.sulfur.weapons"))
                    .icon(() -> SulfurItems.SMITH_REVOLVER_3.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Insertion order is display order, so a weapon added between two existing
                        // lines appears at that slot in the tab.
                        output.accept(SulfurItems.WOODEN_CANNON.get());
                        output.accept(SulfurItems.HAND_CANNON.get());
                        output.accept(SulfurItems.ARQUEBUS.get());
                        output.accept(SulfurItems.MATCHLOCK_MUSKET.get());
                        output.accept(SulfurItems.MUSKETOON.get());
                        output.accept(SulfurItems.WHEELLOCK_PISTOL.get());
                        output.accept(SulfurItems.FLINTLOCK_PISTOL.get());
                        output.accept(SulfurItems.FLINTLOCK_MUSKET.get());
                        output.accept(SulfurItems.FLINTLOCK_MUSKETOON.get());
                        output.accept(SulfurItems.PERCUSSION_PISTOL.get());
                        output.accept(SulfurItems.PERCUSSION_MUSKET.get());
                        output.accept(SulfurItems.PERCUSSION_MUSKETOON.get());
                        output.accept(SulfurItems.COLT_REVOLVER.get());
                        output.accept(SulfurItems.SMITH_REVOLVER_1.get());
                        output.accept(SulfurItems.SHARPS_RIFLE.get());
                        output.accept(SulfurItems.HENRY_RIFLE.get());
                        output.accept(SulfurItems.SPENCER_RIFLE.get());
                        // This item is also the tab's icon. Removing it from this list drops it
                        // from the tab's contents but leaves the icon unchanged.
                        output.accept(SulfurItems.SMITH_REVOLVER_3.get());
                        output.accept(SulfurItems.WINCHESTER_1873.get());
                        // Last entry, so it appears after every weapon.
                        output.accept(SulfurItems.COMING_SOON.get());
                    }).build()
    );

    /**
     * Ammo tab, titled by itemGroup.sulfur.ammo, with the iron .44 cartridge as its lazily read
     * icon.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> AMMO = CREATIVE_MODE_TABS.register("ammo",
            () -> FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.sulfur.ammo"))
                    .icon(() -> SulfurItems.IRON_CARTRIDGE_44.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        output.accept(SulfurItems.STONE_BALL.get());
                        // From here on, each round appears as an iron entry followed by its copper
                        // one. New rounds should keep that pairing to match the existing layout.
                        output.accept(SulfurItems.IRON_BALL.get());
                        output.accept(SulfurItems.COPPER_BALL.get());
                        output.accept(SulfurItems.IRON_BULLET.get());
                        output.accept(SulfurItems.COPPER_BULLET.get());
                        output.accept(SulfurItems.IRON_PAPER_CARTRIDGE.get());
                        output.accept(SulfurItems.COPPER_PAPER_CARTRIDGE.get());
                        output.accept(SulfurItems.IRON_CARTRIDGE_56_56.get());
                        output.accept(SulfurItems.COPPER_CARTRIDGE_56_56.get());
                        output.accept(SulfurItems.IRON_CARTRIDGE.get());
                        output.accept(SulfurItems.COPPER_CARTRIDGE.get());
                        // This item is also the ammo tab's icon.
                        output.accept(SulfurItems.IRON_CARTRIDGE_44.get());
                        output.accept(SulfurItems.COPPER_CARTRIDGE_44.get());
                        output.accept(SulfurItems.IRON_CARTRIDGE_44_40.get());
                        output.accept(SulfurItems.COPPER_CARTRIDGE_44_40.get());
                        output.accept(SulfurItems.IRON_BUCKSHOT.get());
                        output.accept(SulfurItems.COPPER_BUCKSHOT.get());
                    }).build()
    );

    /**
     * Materials tab, titled by itemGroup.sulfur.materials, with the third Smith cylinder as its
     * lazily read icon.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MATERIALS = CREATIVE_MODE_TABS.register("materials",
            () -> FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.sulfur.materials"))
                    .icon(() -> SulfurItems.SMITH_CYLINDER_3.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        output.accept(SulfurItems.COLT_CYLINDER.get());
                        output.accept(SulfurItems.SMITH_CYLINDER.get());
                        // This item is also the materials tab's icon.
                        output.accept(SulfurItems.SMITH_CYLINDER_3.get());
                        output.accept(SulfurItems.ROUGH_BARREL.get());
                        output.accept(SulfurItems.HEAVY_ROUGH_BARREL.get());
                        output.accept(SulfurItems.IRON_BARREL.get());
                        output.accept(SulfurItems.HEAVY_IRON_BARREL.get());
                        output.accept(SulfurItems.RIFLED_IRON_BARREL.get());
                        output.accept(SulfurItems.MATCHLOCK.get());
                        output.accept(SulfurItems.WHEEL_LOCK.get());
                        output.accept(SulfurItems.FLINTLOCK.get());
                        output.accept(SulfurItems.PERCUSSION_LOCK.get());
                        output.accept(SulfurItems.CARTRIDGE_MECHANISM.get());
                        output.accept(SulfurItems.WOODEN_STOCK.get());
                        output.accept(SulfurItems.SHARPS_CASE.get());
                        output.accept(SulfurItems.COPPER_CASE_56_56.get());
                        output.accept(SulfurItems.CARTRIDGE_CASE.get());
                        output.accept(SulfurItems.CARTRIDGE_CASE_44.get());
                        output.accept(SulfurItems.CARTRIDGE_CASE_44_40.get());
                        output.accept(SulfurItems.DEFORMED_CARTRIDGE_CASE.get());
                        output.accept(SulfurItems.DEFORMED_CARTRIDGE_CASE_44.get());
                        output.accept(SulfurItems.DEFORMED_CARTRIDGE_CASE_56_56.get());
                        // Last entry, so the spanner appears after all the parts and cases.
                        output.accept(SulfurItems.SPANNER.get());
                    }).build()
    );
}
