// Stand-in for Minecraft's Abilities: what a player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: blocks and items are never used up or worn. */
    public boolean instabuild;
    public boolean invulnerable;
}
