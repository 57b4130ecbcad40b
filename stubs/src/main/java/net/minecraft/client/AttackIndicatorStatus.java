// Stand-in for Minecraft's AttackIndicatorStatus: where the attack recharge is shown.
package net.minecraft.client;

public enum AttackIndicatorStatus {
    OFF,
    /**
     * HOTBAR is absent.
     */
    CROSSHAIR
}
