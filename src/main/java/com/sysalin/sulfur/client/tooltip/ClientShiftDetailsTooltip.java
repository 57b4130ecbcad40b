package com.sysalin.sulfur.client.tooltip;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Renders a details block that is revealed by holding shift: a single hint line
 * until shift is held, then the details text wrapped at a fixed width.
 */
@Environment(EnvType.CLIENT)
public class ClientShiftDetailsTooltip implements ClientTooltipComponent {
	/**
	 * Details wrap at this width in pixels; getHeight, getWidth and extractText must use the same
	 * value.
	 */
	private static final int WRAP_WIDTH = 300;
	private static final int LINE_HEIGHT = 9;
	private static final Component SHIFT_HINT = Component.translatable("item.sulfur.tooltip.shift_hint");
	private static final int TEXT_COLOR = 0xFFAAAAAA;
	private final Component details;

	public ClientShiftDetailsTooltip(Component details) {
		this.details = details;
	}

	/** Whether shift is held; read fresh each frame. */
	private static boolean expanded() {
		return Minecraft.getInstance().hasShiftDown();
	}

	@Override
	public int getHeight(Font font) {
		// Collapsed shows only the hint line, one line high.
		if (!expanded()) {
			return LINE_HEIGHT;
		}
		// The height is the wrapped line count times the line height, so it has to follow the same
		// split that drawing uses.
		return font.split(details, WRAP_WIDTH).size() * LINE_HEIGHT;
	}

	@Override
	public int getWidth(Font font) {
		if (!expanded()) {
			return font.width(SHIFT_HINT);
		}
		// Width is the widest wrapped line, which can be less than the wrap width. Empty details
		// give 0.
		int widest = 0;
		for (FormattedCharSequence line : font.split(details, WRAP_WIDTH)) {
			widest = Math.max(widest, font.width(line));
		}
		return widest;
	}

	@Override
	public void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
		// Shift is re-read on every call, so a change between measuring and drawing can leave the
		// size out of step with the content.
		if (expanded()) {
			graphics.textWithWordWrap(font, details, x, y, WRAP_WIDTH, TEXT_COLOR);
		} else {
			graphics.text(font, SHIFT_HINT, x, y, TEXT_COLOR);
		}
	}
}
