// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mapping to the game's controls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** A mapping can be added once. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        var mappings = Minecraft.getInstance().options.keyMappings;
        if (mappings.contains(mapping)) throw new IllegalArgumentException("Key mapping " + mapping.getName() + " is already registered");
        mappings.add(mapping);
        return mapping;
    }
}
