// Stand-in for Minecraft's GuiGraphicsExtractor: records the sprites, text and items a frame's GUI asks to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** A sprite drawn at (x, y), already moved by the pose, in stratum {@code stratum}. */
    public record SpriteBlit(RenderPipeline pipeline, Identifier sprite, float x, float y, int width, int height, int stratum) {
    }

    public record DrawnText(String text, float x, float y, int color) {
    }

    public record DrawnItem(ItemStack stack, float x, float y) {
    }

    public final List<SpriteBlit> blits = new ArrayList<>();
    public final List<DrawnText> texts = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;
    private int stratum;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** What follows is drawn above what came before. */
    public void nextStratum() {
        stratum++;
    }

    private Vector2f transformed(int x, int y) {
        return pose.transformPosition(new Vector2f(x, y));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        Vector2f at = transformed(x, y);
        blits.add(new SpriteBlit(pipeline, sprite, at.x, at.y, width, height, stratum));
    }

    /** Draws the part of a sprite of the given texture size that starts at (u, v). */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v,
            int x, int y, int width, int height) {
        // In this stub the texture size and (u, v) are ignored and the blit is recorded as a whole
        // sprite of this size, unlike Minecraft, which draws only that region.
        blitSprite(pipeline, sprite, x, y, width, height);
    }

    public void item(ItemStack stack, int x, int y) {
        Vector2f at = transformed(x, y);
        items.add(new DrawnItem(stack, at.x, at.y));
    }

    /** The count drawn over a stack of more than one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn in this stub; Minecraft also draws the damage bar and the
        // cooldown overlay.
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            Vector2f at = transformed(x + 19 - 2 - font.width(count), y + 6 + 3);
            texts.add(new DrawnText(count, at.x, at.y, 0xFFFFFFFF));
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        Vector2f at = transformed(x, y);
        texts.add(new DrawnText(text.getString(), at.x, at.y, color));
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            Vector2f at = transformed(x, y);
            texts.add(new DrawnText(line.text(), at.x, at.y, color));
            y += font.lineHeight;
        }
    }
}
