// Stand-in for Minecraft's GameRenderer: a frame is the level's entities, the held items, then the HUD.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

public class GameRenderer {
    /** The GUI size of a 1280 by 720 window at GUI scale 3. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    private final Minecraft minecraft;
    public final ItemInHandRenderer itemInHandRenderer;
    private final Camera mainCamera;
    /** What the last frame's HUD asked to draw. */
    private @Nullable GuiGraphicsExtractor lastGui;
    /** What the last frame's hands asked to draw. */
    private SubmitNodeCollector lastSubmits = new SubmitNodeCollector();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft);
        this.mainCamera = new Camera(minecraft);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void tick() {
        itemInHandRenderer.tick();
    }

    /** Before a frame: the camera works out the frame's field of view. */
    public void update(DeltaTracker deltaTracker, boolean renderLevel) {
        if (minecraft.player != null) mainCamera.update(deltaTracker);
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            minecraft.entityRenderDispatcher.renderAll(minecraft.level, partialTick);
            lastSubmits = new SubmitNodeCollector();
            if (minecraft.options.getCameraType().isFirstPerson()) {
                // A raw brightness, where the game passes packed block and sky light.
                int light = minecraft.level.getMaxLocalRawBrightness(BlockPos.containing(minecraft.player.getEyePosition()));
                itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), lastSubmits, minecraft.player, light);
            }
        }
        // Fixed size; the game's follows the window.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        minecraft.gui.render(graphics, deltaTracker);
        lastGui = graphics;
    }

    public SubmitNodeCollector getLastSubmits() {
        return lastSubmits;
    }

    public @Nullable GuiGraphicsExtractor getLastGui() {
        return lastGui;
    }
}
