// Stand-in for Minecraft's ItemUseAnimation.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    /**
     * Lacks most of Minecraft's animations, such as eat, drink and bow.
     */
    NONE,
    BLOCK,
    BUNDLE
}
