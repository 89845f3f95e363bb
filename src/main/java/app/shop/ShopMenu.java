/*
 * Runs one shop screen over a fixed 50-slot item table. addItem fills the rows. onKey moves a
 * selection through a three-row list window and runs a buy-confirm dialog. paint draws the list,
 * the selected item's description, the hero's money and the dialog in the bottom band of a
 * 240-pixel-wide screen. setGame must come before setPlayer, because setPlayer reads the game's
 * font to size the panel. A confirmed purchase hands the item to the GameState and subtracts its
 * price from the hero's money.
 */
package app.shop;

import app.boss.Hero;
import app.util.GraphicsUtil;
import gamedata.GameState;
import javax.microedition.lcdui.Graphics;

/**
 * Drives one shop screen: lists items, shows prices, buys on confirm, and
 * draws the panel/gold/description HUD.  Items are added via
 * {@link #addItem}; adding an item already listed only bumps its count.
 */
public final class ShopMenu {
	private int selected = 0;
	private boolean active;
	/**
	 * Records the last move direction, so paint knows whether the selection sits at the top or the
	 * bottom of the visible window.
	 */
	private boolean scrolledUp = false;
	private int lineWidth = 2;
	private int panelHeight;
	private Hero player;
	private GameState game;
	private GraphicsUtil painter = new GraphicsUtil();
	private boolean confirming = false;
	private boolean yesSelected = false;
	/**
	 * Parallel to itemData by row: column 0 holds the name, column 1 the description, and column 2
	 * is never written here.
	 */
	private String[][] items = new String[50][3];
	/**
	 * Columns are count, price, kind and effect. Kinds 1 and 2 go to the inventory, and any other
	 * kind goes to equipment.
	 */
	private int[][] itemData = new int[50][4];
	public int count = 0;

	/**
	 * Matches items by exact name. There is room for at most 50 distinct names, since a 51st would
	 * index past both arrays.
	 */
	public final void addItem(String itemName, String itemDesc, int qty, int value, int itemId, int effect) {
		int dup = 0;
		for (int i = 0; i < this.count; i++) {
			if (itemName.equals(this.items[i][0])) {
				this.itemData[i][0]++;
				dup++;
			}
		}
		// Only a name not already listed gets a new row, starting with count 1.
		if (dup == 0) {
			this.items[this.count][0] = itemName;
			this.items[this.count][1] = itemDesc;
			this.itemData[this.count][0] = 1;
			this.itemData[this.count][1] = value;
			this.itemData[this.count][2] = itemId;
			this.itemData[this.count][3] = effect;
			this.count++;
		}
	}

	public final void open() {
		this.reset();
		this.active = true;
	}

	public final void setPlayer(Hero p) {
		this.player = p;
		// Three text rows, each padded by 2 pixels.
		this.panelHeight = 3 * (this.game.font.getGlyphHeight() + 2);
		this.reset();
	}

	public final boolean isOpen() {
		return this.active;
	}

	public final void onKey(int key) {
		if (!this.active) return;
		if (this.confirming) {
			if (key == 53 || key == 8) {
				// The price is checked again here, so pressing confirm on yes with too little
				// money closes the dialog without buying.
				if (this.yesSelected && this.player.money >= this.itemData[this.selected][1]) {
					if (this.itemData[this.selected][2] == 1 || this.itemData[this.selected][2] == 2) {
						this.game.addInventoryItem(this.itemData[this.selected][2],
								this.itemData[this.selected][3],
								this.items[this.selected][0],
								this.items[this.selected][1]);
					} else {
						this.game.addEquipment(this.itemData[this.selected][2],
								this.itemData[this.selected][3],
								this.items[this.selected][0],
								this.items[this.selected][1]);
					}
					this.player.money -= this.itemData[this.selected][1];
				}
				// Key 53 or 8 always closes the dialog, whether yes or no was selected.
				this.confirming = false;
				return;
			}
			// Either of these keys flips the yes/no choice.
			if (key == 52 || key == 2 || key == 54 || key == 5) {
				if (this.yesSelected) {
					this.yesSelected = false;
				} else {
					this.yesSelected = true;
				}
				return;
			}
			return;
		}
		switch (key) {
			case 50:
			case 1:
				if (this.selected != 0) {
					this.scrolledUp = true;
					this.selected--;
				}
				break;
			case 56:
			case 6:
				// Stops at the last row. Selection is clamped to 0..count-1 by these two cases.
				if (this.selected != this.count - 1) {
					this.scrolledUp = false;
					this.selected++;
				}
				break;
			case 54:
			case 5:
				this.active = false;
				break;
			default:
				// The confirm dialog opens only if the selected item is affordable, and it starts
				// with yes highlighted.
				if ((key == 53 || key == 8)
						&& this.player.money >= this.itemData[this.selected][1]) {
					this.confirming = true;
					this.yesSelected = true;
				}
		}
	}

	public final void paint(Graphics g) {
		if (!this.active) return;

		g.setColor(-1442840576);
		g.fillRect(0, 240, 240, 50);

		// The panel's bottom edge sits at y 290, and it grows upward by panelHeight.
		int top = 290 - this.panelHeight;

		g.setColor(-1442840576);
		g.fillRect(0, top, 240, this.panelHeight);
		g.setColor(-1428118227);
		g.fillRect(0, top, 240, this.lineWidth);

		int priceBoxH = this.game.font.getGlyphHeight() + 9;

		g.fillRect(116, top, this.lineWidth, this.panelHeight + 30);

		g.setColor(-1442840576);
		g.fillRect(100, top - priceBoxH, 140, priceBoxH);
		g.setColor(-1428118227);
		g.fillRect(100, top - priceBoxH, 140, this.lineWidth);
		g.fillRect(100, top - 2, 140, this.lineWidth);
		g.fillRect(100, top - priceBoxH, this.lineWidth, priceBoxH);

		// Shows three rows. Example: count 5, selected 3. After moving down, the start is clamped
		// to 5-3=2, so rows 2 to 4 show and 3 is in the middle. After moving up, the start is
		// 3-2=1, so rows 1 to 3 show and 3 is at the bottom.
		int firstVisible;
		if (!this.scrolledUp) {
			if (this.count < 3) {
				firstVisible = 0;
			} else if (this.selected + 3 > this.count) {
				firstVisible = this.count - 3;
			} else {
				firstVisible = this.selected;
			}
		} else if (this.selected - 2 <= 0) {
			firstVisible = 0;
		} else {
			firstVisible = this.selected - 2;
		}

		int row = 0;
		int lastVisible;
		// Lists shorter than three rows end at count.
		if (firstVisible + 3 > this.count) {
			lastVisible = this.count;
		} else {
			lastVisible = firstVisible + 3;
		}

		g.setColor(-1426063361);

		for (int i = firstVisible; i < lastVisible; i++) {
			// These arrows appear only when the list exceeds three rows and more entries lie past
			// the selection.
			if (this.selected != this.count - 1 && this.count > 3) {
				GraphicsUtil.drawArrow(g, 0, 70, top + 7 + 3 * this.game.font.getGlyphHeight(), -1426063361);
			}
			if (this.selected != 0 && this.count > 3) {
				GraphicsUtil.drawArrow(g, 1, 70, top + 3, -1426063361);
			}

			if (this.selected == i) {
				GraphicsUtil.fillBand(g, -1434431215, 0,
						top + 7 + row * this.game.font.getGlyphHeight(), 114,
						this.game.font.getGlyphHeight() + 1);
			}

			int txtColor;
			// Rows the hero cannot afford are drawn in a second colour.
			if (this.player.money >= this.itemData[i][1]) {
				txtColor = -1426063361;
			} else {
				txtColor = -1438365056;
			}

			GameState.drawText(this.game.font, g, this.items[i][0], 3,
					top + 7 + row * this.game.font.getGlyphHeight(), txtColor, 0);
			GameState.drawText(this.game.font, g,
					new StringBuffer().append("  ").append(this.itemData[i][1]).toString(),
					70, top + 7 + row * this.game.font.getGlyphHeight(), txtColor, 0);
			row++;
		}

		// The selected item's description is wrapped to 120 pixels and drawn in the right-hand
		// column.
		String[] descLines = this.game.font.wrapText(this.items[this.selected][1], 120);
		for (int i = 0; i < descLines.length; i++) {
			GameState.drawText(this.game.font, g, descLines[i], 118,
					top + 7 + i * this.game.font.getGlyphHeight(), -1426063361, 0);
		}

		g.setColor(-1426063361);
		String gold = new StringBuffer().append("").append(this.player.money).append("\u5169").toString();
		// Right-aligned 10 pixels from the screen edge inside the box above the panel.
		GameState.drawText(this.game.font, g, gold,
				240 - this.game.font.measureText(gold) - 10, top - priceBoxH + 4,
				-1426063361, 0);

		if (this.confirming) {
			// The dialog sits 30 pixels above the panel top and one glyph row higher again.
			int baseY = 290 - this.panelHeight - 30;
			int confirmY = baseY - 3 - this.game.font.getGlyphHeight();
			int boxW = this.game.font.measureText("\u8cfc\u8cb7?\u662f/\u5426") + 10;
			// Centres the box on x 120 using the measured width of the full prompt.
			int boxX = 120 - boxW / 2;

			g.setColor(-1442840576);
			g.fillRect(boxX - 2, confirmY - 2, boxW, this.game.font.getGlyphHeight() + 5);
			g.setColor(-1428118227);
			g.fillRect(boxX - 2, confirmY - 2, boxW, this.lineWidth);
			g.fillRect(boxX - 2, confirmY - 2, this.lineWidth, this.game.font.getGlyphHeight() + 5);
			g.fillRect(boxX - 2, confirmY - 2 + this.game.font.getGlyphHeight() + 5, boxW, this.lineWidth);
			g.fillRect(boxX - 2 + boxW, confirmY - 2, this.lineWidth, this.game.font.getGlyphHeight() + 5);

			GameState.drawText(this.game.font, g, "\u8cfc\u8cb7?", boxX + 5, confirmY, -1426063361, 0);

			// The active choice is drawn in the highlight colour. Its x offset comes from
			// measuring the text that precedes it.
			if (this.yesSelected) {
				GameState.drawText(this.game.font, g, "\u662f",
						boxX + this.game.font.measureText("\u8cfc\u8cb7?") + 5, confirmY, -1426128896, 0);
				GameState.drawText(this.game.font, g, "/\u5426",
						boxX + this.game.font.measureText("\u8cfc\u8cb7?\u662f") + 5, confirmY, -1426063361, 0);
			} else {
				GameState.drawText(this.game.font, g, "\u662f/",
						boxX + this.game.font.measureText("\u8cfc\u8cb7?") + 5, confirmY, -1426063361, 0);
				GameState.drawText(this.game.font, g, "\u5426",
						boxX + this.game.font.measureText("\u8cfc\u8cb7?\u662f/") + 5, confirmY, -1426128896, 0);
			}
		}
	}

	/**
	 * Clears the selection and any pending confirmation. It runs on open and when the player
	 * changes.
	 */
	private void reset() {
		this.yesSelected = false;
		this.confirming = false;
		this.selected = 0;
	}

	public final void setGame(GameState c) {
		this.game = c;
	}
}
