// Stand-in for Minecraft's Gui: draws the HUD elements, the vanilla crosshair among them.
package net.minecraft.client.gui;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

public class Gui {
    private static final Identifier CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");
    private static final Identifier ATTACK_INDICATOR_FULL = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_full");
    private static final Identifier ATTACK_INDICATOR_BACKGROUND = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_background");
    private static final Identifier ATTACK_INDICATOR_PROGRESS = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_progress");

    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, deltaTracker);
    }

    /** The game's crosshair: in first person only, with the attack indicator below it when that option says so. */
    public static void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Unlike the game, there is no check for spectator mode or for the debug screen's axis
        // crosshair; only a missing player or a camera that is not in first person hides the
        // crosshair.
        if (minecraft.player == null || !minecraft.options.getCameraType().isFirstPerson()) return;
        int x = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() / 2;
        graphics.blitSprite(RenderPipelines.CROSSHAIR, CROSSHAIR_SPRITE, x - 7, y - 7, 15, 15);
        if (minecraft.options.attackIndicator().get() != AttackIndicatorStatus.CROSSHAIR) return;
        float scale = minecraft.player.getAttackStrengthScale(0.0F);
        boolean full = scale >= 1.0F && minecraft.player.getCurrentItemAttackStrengthDelay() > 5.0F
                && minecraft.crosshairPickEntity instanceof LivingEntity target && target.isAlive();
        if (full) {
            graphics.blitSprite(RenderPipelines.CROSSHAIR, ATTACK_INDICATOR_FULL, x - 8, y + 1, 16, 16);
        } else if (scale < 1.0F) {
            graphics.blitSprite(RenderPipelines.CROSSHAIR, ATTACK_INDICATOR_BACKGROUND, x - 8, y + 9, 16, 4);
            graphics.blitSprite(RenderPipelines.CROSSHAIR, ATTACK_INDICATOR_PROGRESS, 16, 4, 0, 0, x - 8, y + 9, (int) (scale * 17.0F), 4);
        }
    }
}
