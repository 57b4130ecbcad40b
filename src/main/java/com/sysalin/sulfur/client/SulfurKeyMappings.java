package com.sysalin.sulfur.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side key mappings for Sulfur, registered by {@link SulfurFabricClient}.
 *
 * Defaults bind the gun-action key to mouse button 4 (GLFW {@code 3}) and the
 * second gun-action key to {@code R}.
 */
public final class SulfurKeyMappings {
    private SulfurKeyMappings() {}

    /** Key Bindings category shown in the controls screen. */
    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
        Identifier.fromNamespaceAndPath("sulfur", "gun")
    );

    /**
     * Per-gun primary action. A {@link com.sysalin.sulfur.network.GunActionPayload}
     * is sent only when a held gun can perform the action.
     */
    public static final KeyMapping GUN_ACTION = new KeyMapping(
        "key.sulfur.gun_action",
        InputConstants.Type.MOUSE,
        GLFW.GLFW_MOUSE_BUTTON_4,
        CATEGORY
    );

    /**
     * Per-gun secondary action, with separate tap and hold handling in
     * {@link SulfurClient}. Default {@code R}.
     */
    public static final KeyMapping GUN_ACTION_2 = new KeyMapping(
        "key.sulfur.gun_action_2",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_R,
        CATEGORY
    );
}
