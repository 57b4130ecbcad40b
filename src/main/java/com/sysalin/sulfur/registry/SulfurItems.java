/*
 * Declares each item of the mod as a static DeferredItem handle, created by calling registerItem
 * or registerSimpleItem on a single DeferredRegister bound to the "sulfur" namespace. Guns pass a
 * constructor reference plus a properties customizer that sets durability. Cylinders, ammo and
 * buckshot instead apply stacksTo inside their own factory lambda. Materials, cases, parts and
 * pellets go through registerSimpleItem with only a name. The register calls run in field order
 * when the class is initialized, and all of them go through ITEMS.
 */
package com.sysalin.sulfur.registry;

import com.sysalin.sulfur.item.ComingSoonItem;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.item.gun.ArquebusItem;
import com.sysalin.sulfur.item.gun.ColtCylinderItem;
import com.sysalin.sulfur.item.gun.ColtRevolverItem;
import com.sysalin.sulfur.item.gun.FlintlockMusketItem;
import com.sysalin.sulfur.item.gun.FlintlockMusketoonItem;
import com.sysalin.sulfur.item.gun.FlintlockPistolItem;
import com.sysalin.sulfur.item.gun.HandCannonItem;
import com.sysalin.sulfur.item.gun.HenryRifleItem;
import com.sysalin.sulfur.item.gun.MatchlockMusketItem;
import com.sysalin.sulfur.item.gun.MusketoonItem;
import com.sysalin.sulfur.item.gun.PercussionMusketItem;
import com.sysalin.sulfur.item.gun.PercussionMusketoonItem;
import com.sysalin.sulfur.item.gun.PercussionPistolItem;
import com.sysalin.sulfur.item.gun.SharpsRifleItem;
import com.sysalin.sulfur.item.gun.SmithCylinderItem;
import com.sysalin.sulfur.item.gun.SmithRevolver3Item;
import com.sysalin.sulfur.item.gun.SmithRevolverItem;
import com.sysalin.sulfur.item.gun.SpencerRifleItem;
import com.sysalin.sulfur.item.gun.WheellockPistolItem;
import com.sysalin.sulfur.item.gun.Winchester1873Item;
import com.sysalin.sulfur.item.gun.WoodenCannonItem;
import com.sysalin.sulfur.platform.DeferredItem;
import com.sysalin.sulfur.platform.DeferredRegister;

import net.minecraft.world.item.Item;

public class SulfurItems {
    /**
     * The namespace literal "sulfur" is the same one the particle and sound registers use. Java
     * runs static initializers top to bottom, so this field has to stay above every registration
     * below. If it were moved lower, ITEMS would still be null when the first registerItem call
     * runs, and class initialization would fail with a NullPointerException.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("sulfur");

    // ========== Early Guns ==========
    public static final DeferredItem<Item> HAND_CANNON = ITEMS.registerItem("hand_cannon", HandCannonItem::new, props -> props.durability(59));
    /**
     * The customizer lambda is applied to the Item.Properties handed to the constructor reference,
     * and durability sets the maximum damage: 16 uses here against 59 for the hand cannon above.
     * In vanilla Item.Properties, durability also limits the stack to one, which is why no gun
     * sets stacksTo.
     */
    public static final DeferredItem<Item> WOODEN_CANNON = ITEMS.registerItem("wooden_cannon", WoodenCannonItem::new, props -> props.durability(16));

    // ========== Matchlock Guns ==========
    public static final DeferredItem<Item> ARQUEBUS = ITEMS.registerItem("arquebus", ArquebusItem::new, props -> props.durability(131));
    public static final DeferredItem<Item> MATCHLOCK_MUSKET = ITEMS.registerItem("matchlock_musket", MatchlockMusketItem::new, props -> props.durability(190));

    // ========== Wheellock Guns ==========
    public static final DeferredItem<Item> WHEELLOCK_PISTOL = ITEMS.registerItem("wheellock_pistol", WheellockPistolItem::new, props -> props.durability(96));

    // ========== Flintlock Guns ==========
    public static final DeferredItem<Item> FLINTLOCK_PISTOL = ITEMS.registerItem("flintlock_pistol", FlintlockPistolItem::new, props -> props.durability(131));
    /**
     * The musketoon and the flintlock musketoon are separate classes with separate durabilities,
     * 156 and 190.
     */
    public static final DeferredItem<Item> MUSKETOON = ITEMS.registerItem("musketoon", MusketoonItem::new, props -> props.durability(156));
    public static final DeferredItem<Item> FLINTLOCK_MUSKET = ITEMS.registerItem("flintlock_musket", FlintlockMusketItem::new, props -> props.durability(250));
    public static final DeferredItem<Item> FLINTLOCK_MUSKETOON = ITEMS.registerItem("flintlock_musketoon", FlintlockMusketoonItem::new, props -> props.durability(190));

    // ========== Percussion Lock Guns ==========
    public static final DeferredItem<Item> PERCUSSION_PISTOL = ITEMS.registerItem("percussion_pistol", PercussionPistolItem::new, props -> props.durability(178));
    /**
     * At 340, this is the highest durability of any item in this class.
     */
    public static final DeferredItem<Item> PERCUSSION_MUSKET = ITEMS.registerItem("percussion_musket", PercussionMusketItem::new, props -> props.durability(340));
    public static final DeferredItem<Item> PERCUSSION_MUSKETOON = ITEMS.registerItem("percussion_musketoon", PercussionMusketoonItem::new, props -> props.durability(258));

    // ========== Revolvers - Colt ==========
    public static final DeferredItem<Item> COLT_REVOLVER = ITEMS.registerItem("colt_revolver", ColtRevolverItem::new, props -> props.durability(131));
    /**
     * Unlike the guns, the cylinder calls stacksTo(1) inside its factory lambda rather than in a
     * separate customizer. It therefore gets a stack limit of one but no durability, the same
     * pattern both Smith cylinders follow.
     */
    public static final DeferredItem<Item> COLT_CYLINDER = ITEMS.registerItem("colt_cylinder", props -> new ColtCylinderItem(props.stacksTo(1)));

    // ========== Revolvers - Smith ==========
    public static final DeferredItem<Item> SMITH_REVOLVER_1 = ITEMS.registerItem("smith_revolver_1", SmithRevolverItem::new, props -> props.durability(104));
    public static final DeferredItem<Item> SMITH_CYLINDER = ITEMS.registerItem("smith_cylinder", props -> new SmithCylinderItem(props.stacksTo(1)));
    /**
     * The third Smith revolver has its own class, SmithRevolver3Item, while its cylinder,
     * registered after the rifles, reuses SmithCylinderItem.
     */
    public static final DeferredItem<Item> SMITH_REVOLVER_3 = ITEMS.registerItem("smith_revolver_3", SmithRevolver3Item::new, props -> props.durability(156));

    // ========== Rifles ==========
    public static final DeferredItem<Item> SHARPS_RIFLE = ITEMS.registerItem("sharps_rifle", SharpsRifleItem::new, props -> props.durability(250));
    public static final DeferredItem<Item> HENRY_RIFLE = ITEMS.registerItem("henry_rifle", HenryRifleItem::new, props -> props.durability(195));
    public static final DeferredItem<Item> SPENCER_RIFLE = ITEMS.registerItem("spencer_rifle", SpencerRifleItem::new, props -> props.durability(220));
    public static final DeferredItem<Item> WINCHESTER_1873 = ITEMS.registerItem("winchester_1873", Winchester1873Item::new, props -> props.durability(210));

    /**
     * This uses the same SmithCylinderItem class and the same stacksTo(1) as smith_cylinder, and
     * only the registry name differs. An instanceof check on SmithCylinderItem therefore matches
     * both cylinders, and telling them apart takes a comparison against the holder or the id. Its
     * place after the rifles changes only the order in which it is registered.
     */
    public static final DeferredItem<Item> SMITH_CYLINDER_3 = ITEMS.registerItem("smith_cylinder_3", props -> new SmithCylinderItem(props.stacksTo(1)));

    // ========== Components & Crafting Materials ==========
    public static final DeferredItem<Item> CARTRIDGE_MECHANISM = ITEMS.registerSimpleItem("cartridge_mechanism");
    /**
     * registerSimpleItem takes only a name, with no factory or properties, so these materials get
     * no custom class, durability or stack limit from this file.
     */
    public static final DeferredItem<Item> DEFORMED_CARTRIDGE_CASE = ITEMS.registerSimpleItem("deformed_cartridge_case");
    public static final DeferredItem<Item> DEFORMED_CARTRIDGE_CASE_44 = ITEMS.registerSimpleItem("deformed_cartridge_case_44");
    public static final DeferredItem<Item> DEFORMED_CARTRIDGE_CASE_56_56 = ITEMS.registerSimpleItem("deformed_cartridge_case_56_56");

    // ========== Ammo Items ==========
    public static final DeferredItem<AmmoItem> IRON_BALL = ITEMS.registerItem("iron_ball",
            props -> new AmmoItem(props.stacksTo(16), 5.0f, 0.4f));
    /**
     * Each ammo lambda builds an AmmoItem directly with a stack size of 16 and two float
     * arguments. stone_ball is the only entry passing 8.0f and 2.0f; the other balls, the bullets
     * and the paper cartridges all pass 5.0f and 0.4f.
     */
    public static final DeferredItem<AmmoItem> STONE_BALL = ITEMS.registerItem("stone_ball",
            props -> new AmmoItem(props.stacksTo(16), 8.0f, 2.0f));
    public static final DeferredItem<AmmoItem> COPPER_BALL = ITEMS.registerItem("copper_ball",
            props -> new AmmoItem(props.stacksTo(16), 5.0f, 0.4f));
    public static final DeferredItem<AmmoItem> IRON_BULLET = ITEMS.registerItem("iron_bullet",
            props -> new AmmoItem(props.stacksTo(16), 5.0f, 0.4f));
    public static final DeferredItem<AmmoItem> COPPER_BULLET = ITEMS.registerItem("copper_bullet",
            props -> new AmmoItem(props.stacksTo(16), 5.0f, 0.4f));
    public static final DeferredItem<AmmoItem> IRON_PAPER_CARTRIDGE = ITEMS.registerItem("iron_paper_cartridge",
            props -> new AmmoItem(props.stacksTo(16), 5.0f, 0.4f));
    public static final DeferredItem<AmmoItem> COPPER_PAPER_CARTRIDGE = ITEMS.registerItem("copper_paper_cartridge",
            props -> new AmmoItem(props.stacksTo(16), 5.0f, 0.4f));

    // ========== Cartridges ==========
    public static final DeferredItem<Item> SHARPS_CASE = ITEMS.registerSimpleItem("sharps_case");
    /**
     * The empty cases are simple items, kept separate from the loaded AmmoItem cartridges below
     * that share their calibre names.
     */
    public static final DeferredItem<Item> CARTRIDGE_CASE = ITEMS.registerSimpleItem("cartridge_case");
    public static final DeferredItem<Item> CARTRIDGE_CASE_44 = ITEMS.registerSimpleItem("cartridge_case_44");
    public static final DeferredItem<Item> COPPER_CASE_56_56 = ITEMS.registerSimpleItem("copper_case_56_56");
    public static final DeferredItem<Item> CARTRIDGE_CASE_44_40 = ITEMS.registerSimpleItem("cartridge_case_44_40");
    public static final DeferredItem<AmmoItem> IRON_CARTRIDGE = ITEMS.registerItem("iron_cartridge",
            props -> new AmmoItem(props.stacksTo(16), 5.0f, 0.4f));
    public static final DeferredItem<AmmoItem> COPPER_CARTRIDGE = ITEMS.registerItem("copper_cartridge",
            props -> new AmmoItem(props.stacksTo(16), 5.0f, 0.4f));
    /**
     * The .44, 56_56 and 44_40 cartridges raise the first float to 6.0f and keep 0.4f, while the
     * plain iron and copper cartridges above stay at 5.0f.
     */
    public static final DeferredItem<AmmoItem> IRON_CARTRIDGE_44 = ITEMS.registerItem("iron_cartridge_44",
            props -> new AmmoItem(props.stacksTo(16), 6.0f, 0.4f));
    public static final DeferredItem<AmmoItem> COPPER_CARTRIDGE_44 = ITEMS.registerItem("copper_cartridge_44",
            props -> new AmmoItem(props.stacksTo(16), 6.0f, 0.4f));
    public static final DeferredItem<AmmoItem> IRON_CARTRIDGE_56_56 = ITEMS.registerItem("iron_cartridge_56_56",
            props -> new AmmoItem(props.stacksTo(16), 6.0f, 0.4f));
    public static final DeferredItem<AmmoItem> COPPER_CARTRIDGE_56_56 = ITEMS.registerItem("copper_cartridge_56_56",
            props -> new AmmoItem(props.stacksTo(16), 6.0f, 0.4f));
    public static final DeferredItem<AmmoItem> IRON_CARTRIDGE_44_40 = ITEMS.registerItem("iron_cartridge_44_40",
            props -> new AmmoItem(props.stacksTo(16), 6.0f, 0.4f));
    public static final DeferredItem<AmmoItem> COPPER_CARTRIDGE_44_40 = ITEMS.registerItem("copper_cartridge_44_40",
            props -> new AmmoItem(props.stacksTo(16), 6.0f, 0.4f));

    // ========== Buckshot ==========
    public static final DeferredItem<Item> IRON_BUCKSHOT = ITEMS.registerItem("iron_buckshot",
            props -> new Item(props.stacksTo(16)));
    /**
     * Buckshot is built as a plain Item with a 16 stack limit rather than as an AmmoItem, so an
     * instanceof AmmoItem check matches neither buckshot entry.
     */
    public static final DeferredItem<Item> COPPER_BUCKSHOT = ITEMS.registerItem("copper_buckshot",
            props -> new Item(props.stacksTo(16)));

    // ========== Gun Parts ==========
    public static final DeferredItem<Item> ROUGH_BARREL = ITEMS.registerSimpleItem("rough_barrel");
    /**
     * The gun parts carry no properties of their own; each is only a name passed to
     * registerSimpleItem.
     */
    public static final DeferredItem<Item> HEAVY_ROUGH_BARREL = ITEMS.registerSimpleItem("heavy_rough_barrel");
    public static final DeferredItem<Item> MATCHLOCK = ITEMS.registerSimpleItem("matchlock");
    public static final DeferredItem<Item> WOODEN_STOCK = ITEMS.registerSimpleItem("wooden_stock");
    public static final DeferredItem<Item> WHEEL_LOCK = ITEMS.registerSimpleItem("wheel_lock");
    public static final DeferredItem<Item> FLINTLOCK = ITEMS.registerSimpleItem("flintlock");
    public static final DeferredItem<Item> PERCUSSION_LOCK = ITEMS.registerSimpleItem("percussion_lock");
    public static final DeferredItem<Item> IRON_BARREL = ITEMS.registerSimpleItem("iron_barrel");
    public static final DeferredItem<Item> HEAVY_IRON_BARREL = ITEMS.registerSimpleItem("heavy_iron_barrel");
    public static final DeferredItem<Item> RIFLED_IRON_BARREL = ITEMS.registerSimpleItem("rifled_iron_barrel");

    // ========== Tools ==========
    public static final DeferredItem<Item> SPANNER = ITEMS.registerItem("spanner", Item::new, props -> props.durability(64));

    // ========== Pellets ==========
    public static final DeferredItem<Item> IRON_PELLET_1 = ITEMS.registerSimpleItem("iron_pellet_1");
    /**
     * There are three numbered pellets per metal, registered as simple items like the parts.
     */
    public static final DeferredItem<Item> IRON_PELLET_2 = ITEMS.registerSimpleItem("iron_pellet_2");
    public static final DeferredItem<Item> IRON_PELLET_3 = ITEMS.registerSimpleItem("iron_pellet_3");
    public static final DeferredItem<Item> COPPER_PELLET_1 = ITEMS.registerSimpleItem("copper_pellet_1");
    public static final DeferredItem<Item> COPPER_PELLET_2 = ITEMS.registerSimpleItem("copper_pellet_2");
    public static final DeferredItem<Item> COPPER_PELLET_3 = ITEMS.registerSimpleItem("copper_pellet_3");

    /**
     * This is the only call using the two-argument registerItem form, so ComingSoonItem::new
     * receives properties that no customizer has touched.
     */
    public static final DeferredItem<Item> COMING_SOON = ITEMS.registerItem("coming_soon", ComingSoonItem::new);
}
