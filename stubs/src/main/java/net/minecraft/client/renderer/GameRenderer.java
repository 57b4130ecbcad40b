// Stand-in for Minecraft's GameRenderer: a frame is the level's entities, the held items, then the HUD.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.Nullable;

public class GameRenderer {
    /** The GUI size of a 1280 by 720 window at GUI scale 3. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    private final Minecraft minecraft;
    public final ItemInHandRenderer itemInHandRenderer;
    /** What the last frame's HUD asked to draw. */
    private @Nullable GuiGraphicsExtractor lastGui;
    private float lastFov;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft);
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            lastFov = getFov(partialTick);
            minecraft.entityRenderDispatcher.renderAll(minecraft.level, partialTick);
            if (minecraft.options.getCameraType().isFirstPerson()) {
                itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), minecraft.player);
            }
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        minecraft.gui.render(graphics, deltaTracker);
        lastGui = graphics;
    }

    /** The field of view for the frame, in degrees, from the fov option. */
    public float getFov(float partialTick) {
        return minecraft.options.fov().get().floatValue();
    }

    public float getLastFov() {
        return lastFov;
    }

    public @Nullable GuiGraphicsExtractor getLastGui() {
        return lastGui;
    }
}
