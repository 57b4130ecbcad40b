package com.sysalin.sulfur.registry;

import com.mojang.serialization.Codec;
import com.sysalin.sulfur.platform.DeferredHolder;
import com.sysalin.sulfur.platform.DeferredRegister;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Item stack data components under the sulfur namespace. Gun state lives entirely in these, so
 * each one is saved with the stack and synchronised to clients, except {@link #RENDER_IN_FLIGHT},
 * which is only ever set on a client-side copy.
 */
public class SulfurDataComponents {
    /**
     * Every component below goes into this one register; ModStartTest expects 29 of them, so
     * adding or removing one changes that count.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES =
            DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, "sulfur");

    // Flags
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> HAMMER_COCKED = flag("hammer_cocked");
    /**
     * Flags read as absent are treated by callers through their own defaults, as with
     * REVOLVER_HAS_CYLINDER.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> REVOLVER_OPEN = flag("revolver_open");
    /**
     * Read with a default of true, so a fresh revolver already holds its (empty) cylinder.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> REVOLVER_HAS_CYLINDER = flag("revolver_has_cylinder");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> BREECH_OPEN = flag("breech_open");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> LEVER_DOWN = flag("lever_down");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TUBE_MAGAZINE_OPEN = flag("tube_magazine_open");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> POST_FIRE_READY_POSE = flag("post_fire_ready_pose");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> ACTION_POSE_ACTIVE = flag("action_pose_active");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> MOB_AMMO_COPPER = flag("mob_ammo_copper");
    /**
     * Set only on the client-side copy a flying bullet is drawn from, so it is never saved; it has
     * a network codec only because the game builds no component without one.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> RENDER_IN_FLIGHT =
            DATA_COMPONENT_TYPES.register("render_in_flight",
                    () -> DataComponentType.<Boolean>builder().networkSynchronized(ByteBufCodecs.BOOL).build());

    // Counters, timers and masks
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> LOAD_STAGE = count("load_stage");
    /**
     * Fuse and hold counts are in ticks.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> IGNITION_FUSE_TICKS = count("ignition_fuse_ticks");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> POST_FIRE_HOLD_TICKS = count("post_fire_hold_ticks");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ACTION_POSE_TICKS = count("action_pose_ticks");
    /**
     * 0 empty, 1 loaded, 2 spent, 3 loaded but not yet cycled.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BREECH_CHAMBER_STATE = count("breech_chamber_state");
    /**
     * The three cylinder masks hold one bit per chamber, see {@link com.sysalin.sulfur.item.gun.CylinderData}.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CYLINDER_POWDER_MASK = count("cylinder_powder_mask");
    /**
     * Each mask is an int, so a cylinder can have at most 32 chambers tracked.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CYLINDER_IRON_MASK = count("cylinder_iron_mask");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CYLINDER_COPPER_MASK = count("cylinder_copper_mask");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CYLINDER_CURRENT_CHAMBER = count("cylinder_current_chamber");
    /**
     * Rounds in the tube and which of them are iron, see {@link com.sysalin.sulfur.item.gun.TubeMagazineData}.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TUBE_MAGAZINE_COUNT = count("tube_magazine_count");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TUBE_MAGAZINE_IRON_MASK = count("tube_magazine_iron_mask");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SERPENTINE_FUSE_TICKS = count("serpentine_fuse_ticks");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SERPENTINE_STAGE = count("serpentine_stage");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MUSKETOON_IRON_COUNT = count("musketoon_iron_count");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MUSKETOON_COPPER_COUNT = count("musketoon_copper_count");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SPARE_CYLINDER_COUNT = count("spare_cylinder_count");

    /**
     * Stance spread multiplier, 1.0 aimed to 4.0 sprinting from the hip.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> SPREAD_FOCUS =
            register("spread_focus", Codec.FLOAT, ByteBufCodecs.FLOAT);
    /**
     * Stored as an item holder, so it names the ammunition type only, with no count or stack data.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Holder<Item>>> LOADED_AMMO =
            register("loaded_ammo", Item.CODEC, Item.STREAM_CODEC);
    /**
     * The gun parked on a detached cylinder; saved, so it survives the holder being reloaded.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemStack>> STOWED_GUN =
            register("stowed_gun", ItemStack.CODEC, ItemStack.STREAM_CODEC);

    /**
     * Flags save as a boolean and sync as a single byte.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> flag(String name) {
        return register(name, Codec.BOOL, ByteBufCodecs.BOOL);
    }

    /**
     * Saved as a plain int and sent as a VarInt, so 0 to 127 take one byte on the wire while any
     * negative value takes five.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> count(String name) {
        return register(name, Codec.INT, ByteBufCodecs.VAR_INT);
    }

    /**
     * Everything built here is both saved and synchronised; RENDER_IN_FLIGHT is built apart from
     * this helper only so that it is never saved.
     */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return DATA_COMPONENT_TYPES.register(name,
                () -> DataComponentType.<T>builder().persistent(codec).networkSynchronized(streamCodec).build());
    }
}
