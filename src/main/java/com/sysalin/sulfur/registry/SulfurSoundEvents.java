/*
 * Registers the mod's sound events in the built-in sound event registry under the "sulfur"
 * namespace, with one DeferredHolder per sound. Each supplier builds a variable-range event whose
 * Identifier is rebuilt from the same namespace and a path that repeats the registered name, so
 * the two strings have to change together. SOUND_EVENTS is declared first so it is already set
 * when the static register calls below run.
 */
package com.sysalin.sulfur.registry;

import com.sysalin.sulfur.platform.DeferredHolder;
import com.sysalin.sulfur.platform.DeferredRegister;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SulfurSoundEvents {
    /**
     * The namespace passed here matches the one each supplier later hands to
     * Identifier.fromNamespaceAndPath.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "sulfur");

    // Cannon sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> HAND_CANNON_SHOT =
            SOUND_EVENTS.register("hand_cannon_shot", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("sulfur", "hand_cannon_shot")));

    // Bullet hit sound
    public static final DeferredHolder<SoundEvent, SoundEvent> BULLET_HIT =
            SOUND_EVENTS.register("bullet_hit", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("sulfur", "bullet_hit")));

    // Arquebus sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> ARQUEBUS_SHOT =
            SOUND_EVENTS.register("arquebus_shot", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("sulfur", "arquebus_shot")));

    // Flintlock sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> FLINTLOCK_COCK =
            SOUND_EVENTS.register("flintlock_cock", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("sulfur", "flintlock_cock")));

    /**
     * createVariableRangeEvent gives the sound an audible range that scales with the volume it is
     * played at, instead of a fixed range.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> PISTOL_SHOT =
            SOUND_EVENTS.register("pistol_shot", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("sulfur", "pistol_shot")));

    // Flintlock long gun shot sounds (musket, musketoon)
    public static final DeferredHolder<SoundEvent, SoundEvent> FLINTLOCK_MUSKET_SHOT =
            SOUND_EVENTS.register("flintlock_musket_shot", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("sulfur", "flintlock_musket_shot")));

    /**
     * As with every entry here, the path repeats the registered name exactly; if one were edited
     * alone, the event's id would no longer match its registry key.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FLINTLOCK_MUSKETOON_SHOT =
            SOUND_EVENTS.register("flintlock_musketoon_shot", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("sulfur", "flintlock_musketoon_shot")));

    // Revolver sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> REVOLVER_LATCH =
            SOUND_EVENTS.register("revolver_latch", () -> SoundEvent.createVariableRangeEvent(
                    Identifier.fromNamespaceAndPath("sulfur", "revolver_latch")));
}
