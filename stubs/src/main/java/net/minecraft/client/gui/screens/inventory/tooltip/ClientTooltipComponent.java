// Stand-in for Minecraft's ClientTooltipComponent: one block of an item's tooltip, with its size and what it draws.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;

public interface ClientTooltipComponent {
    /** The client component for a tooltip image: the first one a mod's callback gives; the stand-in has no vanilla images. */
    static ClientTooltipComponent create(TooltipComponent data) {
        ClientTooltipComponent component = ClientTooltipComponentCallback.EVENT.invoker().getComponent(data);
        if (component == null) throw new IllegalArgumentException("Unknown TooltipComponent");
        return component;
    }

    int getHeight(Font font);

    int getWidth(Font font);

    default void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
    }

    default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
    }
}
