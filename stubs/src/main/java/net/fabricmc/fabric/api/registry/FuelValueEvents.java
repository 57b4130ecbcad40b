// Stand-in for Fabric API's FuelValueEvents: mods add fuels while the server builds its fuel table.
package net.fabricmc.fabric.api.registry;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.level.block.entity.FuelValues;

public final class FuelValueEvents {
    public static final Event<BuildCallback> BUILD = new Event<>(listeners -> (builder, context) -> {
        for (BuildCallback listener : listeners) listener.build(builder, context);
    });

    private FuelValueEvents() {
    }

    /** @param baseSmeltTime ticks a furnace takes to smelt one item */
    public record Context(int baseSmeltTime) {
    }

    @FunctionalInterface
    public interface BuildCallback {
        void build(FuelValues.Builder builder, Context context);
    }
}
