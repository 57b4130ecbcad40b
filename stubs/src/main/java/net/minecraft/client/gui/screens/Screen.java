// Stand-in for Minecraft's Screen: an open menu, which takes the keys from the game.
package net.minecraft.client.gui.screens;

/**
 * An empty class in this stub, unlike Minecraft's Screen, which takes input and draws.
 */
public class Screen {
}
