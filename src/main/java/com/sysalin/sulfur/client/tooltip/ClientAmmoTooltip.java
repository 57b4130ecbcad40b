/*
 * Sizes and draws a gun's ammo tooltip as a vertical stack of optional blocks, where getHeight,
 * extractText and extractImage each walk the same blocks in the same order with the same spacing,
 * so a change to one must be mirrored in the other two. Text is drawn in extractText and icons in
 * extractImage, each moving its own drawY cursor down the stack. Shift is queried on every call
 * rather than stored, so size and layout follow the key from frame to frame. An empty ammo list
 * makes every method return zero or nothing, hiding the whole component even when the other flags
 * are set.
 */
package com.sysalin.sulfur.client.tooltip;

import com.sysalin.sulfur.item.gun.AmmoInfo;
import com.sysalin.sulfur.registry.SulfurItemTags;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client rendering of the ammo tooltip.
 *
 * <p>Blocks, top to bottom, skipping any that don't apply: a "Two-Handed" text
 * line, a powder block (label over one gunpowder icon), the "Ammo" label over
 * one icon per {@link AmmoInfo}, and an "Ignition" label over one icon per item
 * in the {@code IGNITION_SOURCES} tag. Without shift the ammo icons sit in one
 * row and a shift hint follows; with shift each ammo icon gets its own row with
 * its stats beside it.
 */
@Environment(EnvType.CLIENT)
public class ClientAmmoTooltip implements ClientTooltipComponent {
	/**
	 * Pixel step between icons, both across a row and down between expanded ammo rows; most icons
	 * are drawn one pixel in from their slot's corner.
	 */
	private static final int SLOT_SIZE = 18;
	private static final int LABEL_HEIGHT = 9;
	private static final int LABEL_GAP = 2;
	private static final int STAT_TEXT_GAP = 4;
	private static final Component LABEL = Component.translatable("item.sulfur.tooltip.ammo");
	private static final Component TWO_HANDED_LABEL = Component.translatable("item.sulfur.tooltip.two_handed");
	private static final Component POWDER_LABEL = Component.translatable("item.sulfur.tooltip.powder");
	private static final Component IGNITION_LABEL = Component.translatable("item.sulfur.tooltip.ignition");
	private static final Component SHIFT_HINT = Component.translatable("item.sulfur.tooltip.ammo_shift_hint");
	private static final int LABEL_COLOR = 0xFFAAAAAA;
	private final boolean twoHanded;
	private final boolean ignitionRequired;
	private final boolean loosePowder;
	private final List<AmmoInfo> ammo;
	/** One stack per ignition source, gathered once at construction. */
	private final List<ItemStack> ignitionItems;
	/** A plain gunpowder stack, the powder block's icon. */
	private final ItemStack powderIcon;

	public ClientAmmoTooltip(boolean twoHanded, boolean ignitionRequired, boolean loosePowder,
							 List<AmmoInfo> ammo) {
		this.twoHanded = twoHanded;
		this.ignitionRequired = ignitionRequired;
		this.loosePowder = loosePowder;
		this.ammo = ammo;
		// Built once per tooltip instance and only when ignition is shown, so the icon row
		// reflects the tag's contents at construction time.
		this.ignitionItems = ignitionRequired ? collectIgnitionItems() : List.of();
		this.powderIcon = loosePowder ? new ItemStack(Items.GUNPOWDER) : ItemStack.EMPTY;
	}

	/** The {@code IGNITION_SOURCES} tag's members as stacks. */
	private static List<ItemStack> collectIgnitionItems() {
		List<ItemStack> items = new ArrayList<>();
		for (Holder<Item> entry : BuiltInRegistries.ITEM.getTagOrEmpty(SulfurItemTags.IGNITION_SOURCES)) {
			items.add(new ItemStack(entry));
		}
		return items;
	}

	/** Whether shift is held; read fresh each frame. */
	private static boolean expanded() {
		return Minecraft.getInstance().hasShiftDown();
	}

	private static String formatNumber(float value) {
		// Drops a zero fraction, so 12.0 prints as "12" while 12.5 prints as "12.5"; the int
		// result of Math.round is widened to float for the comparison.
		return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
	}

	/** The per-cartridge stats shown next to each expanded ammo icon. */
	private static Component statText(AmmoInfo info) {
		return Component.translatable("item.sulfur.tooltip.ammo_stats",
				formatNumber(info.damage()), formatNumber(info.velocity()));
	}

	private int ammoRowsHeight() {
		// Collapsed shows every ammo icon in one row; expanded stacks them, so three entries take
		// 3 * 18 = 54 pixels.
		return expanded() ? ammo.size() * SLOT_SIZE : SLOT_SIZE;
	}

	@Override
	public int getHeight(Font font) {
		if (ammo.isEmpty()) {
			return 0;
		}
		int height = 0;
		boolean wroteBlock = false;
		if (twoHanded) {
			height += LABEL_HEIGHT;
			wroteBlock = true;
		}
		if (loosePowder) {
			// A gap precedes a block only when something was written above it. Example, two-handed
			// plus powder with no ignition, collapsed: 9, then 2 + 9 + 2 + 18 = 31 for 40, the
			// ammo block adds 31 for 71, and the hint adds 2 + 9 for 82.
			height += (wroteBlock ? LABEL_GAP : 0) + LABEL_HEIGHT + LABEL_GAP + SLOT_SIZE;
			wroteBlock = true;
		}
		height += (wroteBlock ? LABEL_GAP : 0) + LABEL_HEIGHT + LABEL_GAP + ammoRowsHeight();
		// The ammo block is always present here, so every later block always gets a leading gap;
		// the draw passes rely on this and add the gap unconditionally.
		wroteBlock = true;
		if (ignitionRequired) {
			height += (wroteBlock ? LABEL_GAP : 0) + LABEL_HEIGHT + LABEL_GAP + SLOT_SIZE;
			wroteBlock = true;
		}
		if (!expanded()) {
			height += (wroteBlock ? LABEL_GAP : 0) + LABEL_HEIGHT;
		}
		return height;
	}

	@Override
	public int getWidth(Font font) {
		if (ammo.isEmpty()) {
			return 0;
		}
		int labelWidth = font.width(LABEL);
		if (twoHanded) {
			labelWidth = Math.max(labelWidth, font.width(TWO_HANDED_LABEL));
		}
		if (loosePowder) {
			labelWidth = Math.max(labelWidth, font.width(POWDER_LABEL));
		}
		if (ignitionRequired) {
			labelWidth = Math.max(labelWidth, font.width(IGNITION_LABEL));
			// The ignition icons sit in one row, which can be wider than any label.
			labelWidth = Math.max(labelWidth, ignitionItems.size() * SLOT_SIZE);
		}
		if (expanded()) {
			// Each row is one icon, a gap and its stats line.
			for (AmmoInfo info : ammo) {
				// Expanded rows drop the collapsed icon row and the shift hint, so only labels and
				// stat rows set the width.
				labelWidth = Math.max(labelWidth, SLOT_SIZE + STAT_TEXT_GAP + font.width(statText(info)));
			}
			return labelWidth;
		}
		// Collapsed width must fit the ammo icon row and the shift hint as well as the labels.
		return Math.max(labelWidth, Math.max(ammo.size() * SLOT_SIZE, font.width(SHIFT_HINT)));
	}

	@Override
	public void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
		if (ammo.isEmpty()) {
			return;
		}
		int drawY = y;
		boolean wroteBlock = false;
		if (twoHanded) {
			graphics.text(font, TWO_HANDED_LABEL, x, drawY, LABEL_COLOR);
			drawY += LABEL_HEIGHT;
			wroteBlock = true;
		}
		if (loosePowder) {
			if (wroteBlock) {
				drawY += LABEL_GAP;
			}
			graphics.text(font, POWDER_LABEL, x, drawY, LABEL_COLOR);
			// Label plus one icon row for the powder.
			drawY += LABEL_HEIGHT + LABEL_GAP + SLOT_SIZE;
			wroteBlock = true;
		}
		// Matches the conditional gap in getHeight so the ammo label lines up with its icons.
		if (wroteBlock) {
			drawY += LABEL_GAP;
		}
		graphics.text(font, LABEL, x, drawY, LABEL_COLOR);
		drawY += LABEL_HEIGHT + LABEL_GAP;
		if (expanded()) {
			int rowY = drawY;
			for (AmmoInfo info : ammo) {
				// Offsetting by 4 places the 9-pixel stats line inside the 18-pixel row beside its
				// icon.
				graphics.text(font, statText(info), x + SLOT_SIZE + STAT_TEXT_GAP, rowY + 4, LABEL_COLOR);
				rowY += SLOT_SIZE;
			}
			drawY = rowY;
		} else {
			drawY += SLOT_SIZE;
		}
		if (ignitionRequired) {
			drawY += LABEL_GAP;
			graphics.text(font, IGNITION_LABEL, x, drawY, LABEL_COLOR);
			drawY += LABEL_HEIGHT + LABEL_GAP + SLOT_SIZE;
		}
		if (!expanded()) {
			drawY += LABEL_GAP;
			graphics.text(font, SHIFT_HINT, x, drawY, LABEL_COLOR);
		}
	}

	@Override
	public void extractImage(Font font, int x, int y, int w, int h, GuiGraphicsExtractor graphics) {
		if (ammo.isEmpty()) {
			return;
		}
		int drawY = y;
		boolean wroteBlock = false;
		if (twoHanded) {
			// The image pass repeats the text pass's cursor moves without drawing text, so each
			// icon lands under the label extractText drew for it.
			drawY += LABEL_HEIGHT;
			wroteBlock = true;
		}
		if (loosePowder) {
			if (wroteBlock) {
				drawY += LABEL_GAP;
			}
			// drawY still points at the powder label's top, so the icon is pushed down past the
			// label and its gap.
			graphics.item(powderIcon, x + 1, drawY + LABEL_HEIGHT + LABEL_GAP + 1);
			graphics.itemDecorations(font, powderIcon, x + 1, drawY + LABEL_HEIGHT + LABEL_GAP + 1);
			drawY += LABEL_HEIGHT + LABEL_GAP + SLOT_SIZE;
			wroteBlock = true;
		}
		if (wroteBlock) {
			drawY += LABEL_GAP;
		}
		drawY += LABEL_HEIGHT + LABEL_GAP;
		if (expanded()) {
			int rowY = drawY;
			for (AmmoInfo info : ammo) {
				ItemStack ammoStack = info.stack();
				graphics.item(ammoStack, x, rowY);
				graphics.itemDecorations(font, ammoStack, x, rowY);
				rowY += SLOT_SIZE;
			}
			drawY = rowY;
		} else {
			int drawX = x;
			for (AmmoInfo info : ammo) {
				ItemStack ammoStack = info.stack();
				graphics.item(ammoStack, drawX + 1, drawY + 1);
				graphics.itemDecorations(font, ammoStack, drawX + 1, drawY + 1);
				drawX += SLOT_SIZE;
			}
			drawY += SLOT_SIZE;
		}
		if (ignitionRequired) {
			// Skips the leading gap, the ignition label drawn by the text pass, and the gap below
			// it to reach the icon row.
			drawY += LABEL_GAP + LABEL_HEIGHT + LABEL_GAP;
			int drawX = x;
			for (ItemStack ignitionStack : ignitionItems) {
				graphics.item(ignitionStack, drawX + 1, drawY + 1);
				graphics.itemDecorations(font, ignitionStack, drawX + 1, drawY + 1);
				drawX += SLOT_SIZE;
			}
		}
	}
}
