// Stand-in for Fabric API's HudElementRegistry: the HUD's elements in drawing order, which mods may replace.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /**
     * Only the crosshair is listed; Fabric's registry holds every vanilla HUD layer.
     */
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>(Map.of(VanillaHudElements.CROSSHAIR, Gui::extractCrosshair));

    private HudElementRegistry() {
    }

    /** Puts the replacer's element in the place of the one with this id; the replacer gets the one it replaces. */
    public static synchronized void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement current = ELEMENTS.get(id);
        if (current == null) throw new IllegalArgumentException("No HUD element " + id);
        ELEMENTS.put(id, replacer.apply(current));
    }

    public static synchronized HudElement getElement(Identifier id) {
        return ELEMENTS.get(id);
    }

    public static synchronized List<HudElement> elements() {
        return List.copyOf(ELEMENTS.values());
    }
}
