// Stand-in for Minecraft's SoundEvent: a named sound.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** @param fixedRange the hearing distance, or empty when it scales with the volume played */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}
