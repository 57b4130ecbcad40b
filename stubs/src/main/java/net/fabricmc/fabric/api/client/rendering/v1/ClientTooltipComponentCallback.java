// Stand-in for Fabric API's ClientTooltipComponentCallback: mods turn their tooltip images into client components.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ClientTooltipComponentCallback {
    /** The first listener to give a component wins. */
    Event<ClientTooltipComponentCallback> EVENT = new Event<>(listeners -> data -> {
        for (ClientTooltipComponentCallback listener : listeners) {
            ClientTooltipComponent component = listener.getComponent(data);
            if (component != null) return component;
        }
        return null;
    });

    /** The component for {@code data}, or null to leave it to others. */
    @Nullable ClientTooltipComponent getComponent(TooltipComponent data);
}
