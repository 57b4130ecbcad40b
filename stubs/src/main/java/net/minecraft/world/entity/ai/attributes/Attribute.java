// Stand-in for Minecraft's Attribute: a named stat with a default value and allowed range.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
    public double sanitizeValue(double value) {
        // NaN passes through here; the game clamps it to the minimum.
        return Math.min(Math.max(value, minValue), maxValue);
    }
}
