/*
 * Runs a battle command menu: a four-way choice around an anchor point, a bottom panel that slides
 * up to list skills or inventory and equipment, a two-option use prompt, and a status panel that
 * slides in from the right. Callers wire it with setGame, setUnits and setup, in that order,
 * because setup measures text with the game font. After that, each frame feeds keys to handleKey,
 * advances animation with update, and draws with paint, paintTargetMarkers and paintUnitLabels.
 * All input and drawing do nothing unless activate was called and resultCode is still -1. Once a
 * choice sets resultCode, update keeps returning it until reset clears it.
 */
package battle;

import app.util.GraphicsUtil;

import app.boss.Hero;
import app.boss.Npc;

import app.sprite.ImageBank;
import app.sprite.Position;
import app.sprite.ScoreDisplay;
import app.sprite.Sprite;

import gamedata.GameState;

import javax.microedition.lcdui.Graphics;

public final class BattleMenu
{
	private ImageBank stage;
	private GameState assets;
	/**
	 * Targets for slots 1, 2 and 3; a unit can be chosen only while its getDoneState() returns 0.
	 */
	private Npc frontUnit;
	private Npc middleUnit;
	private Npc backUnit;
	/**
	 * After a skill pick this holds the skill id from skillData column 6; after result 3 it holds
	 * the list cursor; otherwise it is -1.
	 */
	public int chosenIndex;
	private Sprite portrait;
	private Sprite cursorIcon;
	private Hero hero;
	private ScoreDisplay gridView;
	private GraphicsUtil painter;
	/**
	 * 0 for up, 1 for left, 2 for down, 3 for right; update places cursorIcon to match.
	 */
	private int menuChoice;
	private int anchorX;
	private int menuHeight;
	private int anchorY;
	/**
	 * How far the bottom panel is raised above y=290; it grows toward slideYTarget while
	 * slideState is 1 and drops to -140 or below while slideState is 2.
	 */
	private int slideY;
	private int slideYTarget;
	/**
	 * Left edge of the status panel, moved 15 px per frame between hiddenX and menuXTarget.
	 */
	private int menuX;
	private int menuXTarget;
	private int hiddenX;
	private int menuWidth;
	/**
	 * Row index into whichever list is shown, and the entry that the use prompt applies.
	 */
	private int cursor;
	/**
	 * In equip mode, false lists the inventory and true lists the equipment.
	 */
	private boolean showItems;
	/**
	 * -1 means the panels are hidden, 1 means they are sliding in or open, and 2 means they are
	 * sliding out until both reach rest.
	 */
	private int slideState;
	private boolean itemMode;
	private boolean skillMode;
	private boolean equipMode;
	/**
	 * Direction of the last list move; paint uses it to decide whether the cursor sits at the top
	 * or the bottom of the three visible rows.
	 */
	private boolean scrollUp;
	private boolean selectingTarget;
	private boolean active;
	/**
	 * Which prompt option is highlighted; true is the option that applies the entry.
	 */
	private boolean confirmPending;
	private int frameCounter;
	private boolean shaking;
	private int shakeTimer;
	private int choice;
	/**
	 * -1 while the menu is open; 1 for an item-mode target, 2 for a skill, 3 for equip mode, 4 for
	 * menu choice 2, and 5 from finish.
	 */
	private int resultCode;
	/**
	 * 1 to 3 for the highlighted target unit, or -1 when none is highlighted.
	 */
	private int targetSlot;
	private boolean useConfirm = false;

	/**
	 * The status panel starts parked at hiddenX (264), beyond the 240 px width the panels are
	 * drawn across.
	 */
	public BattleMenu()
	{
		this.confirmPending = false;
		this.scrollUp = false;
		this.painter = new GraphicsUtil();
		this.equipMode = false;
		this.showItems = false;
		this.slideState = -1;
		this.menuWidth = 90;
		this.hiddenX = 264;
		this.menuXTarget = 152;
		this.menuX = this.hiddenX;
		this.menuHeight = 0;
		this.skillMode = false;
		this.cursor = 0;
		this.slideY = 0;
		this.slideYTarget = 0;
		this.itemMode = false;
		this.chosenIndex = -1;
		this.resultCode = -1;
		this.choice = -1;
		this.targetSlot = -1;
		this.selectingTarget = false;
		this.shaking = false;
		this.shakeTimer = 0;
		this.menuChoice = 0;
		this.portrait = null;
		this.cursorIcon = null;
		this.frameCounter = 0;
		this.portrait = new Sprite();
		this.cursorIcon = new Sprite();
		this.gridView = new ScoreDisplay();
		int[] fMap = new int[] { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		this.gridView.load(this.stage, fMap, 5, 9, null);
	}

	public final int getChoice()
	{
		return this.choice;
	}

	public final int getResultCode()
	{
		return this.resultCode;
	}

	public final void deactivate()
	{
		this.active = false;
	}

	/**
	 * Centres the name and level text on the unit and clamps it to x=10 at the left. For example,
	 * a 60 px label over a unit at x=30 computes 0 and is moved to 10. The text sits 70 px above
	 * the unit, with a 2 px border band drawn behind the inner fill.
	 */
	private void drawUnitLabel(Graphics g, Npc unit)
	{
		String label = new StringBuffer().append(unit.name).append("Lv").append(unit.stats[0]).toString();
		int width = this.assets.font.measureText(label);
		int textX = unit.position.getX() - (width / 2);
		if (textX < 10)
		{
			textX = 10;
		}

		int pad = 2;
		g.setColor(0xAAE0A52D);
		g.fillRect(textX - pad, unit.position.getY() - 70 - pad, width + (pad * 2), this.assets.font.getGlyphHeight() + 10 + (pad * 2));
		g.setColor(0xAA000000);
		g.fillRect(textX, unit.position.getY() - 70, width, this.assets.font.getGlyphHeight() + 10);
		g.setColor(0xAAFFFFFF);
		GameState.drawText(this.assets.font, g, label, textX, (unit.position.getY() - 70) + 2 + 2, 0xAAFFFFFF, 0);
	}

	public final void activate()
	{
		this.active = true;
	}

	/**
	 * Sizes the status panel from the measured width of a sample string, so its right edge meets
	 * x=240. With a glyph height of 12, slideYTarget is 3*(12+2)=42 and menuHeight is 5*12+38=98.
	 * Ends with reset, so each setup starts with no result and hidden panels.
	 */
	public final void setup(ImageBank img, int x, int y, Position target, Hero hero)
	{
		this.hero = hero;
		this.stage = img;
		this.anchorX = x;
		this.anchorY = y;
		this.portrait.configureFrame(this.stage, 0, 39, 39, target);
		this.portrait.reset();
		this.cursorIcon.configureFrame(this.stage, 2, 11, 11, target);
		this.cursorIcon.reset();
		this.menuWidth = this.assets.font.measureText("\u9632\u79a6\u529b\uff1a400/100");
		this.menuXTarget = 240 - this.menuWidth;
		this.slideYTarget = 3 * (this.assets.font.getGlyphHeight() + 2);
		this.menuHeight = (5 * this.assets.font.getGlyphHeight()) + 38;
		this.reset();
	}

	/**
	 * Input states are checked in priority order: use prompt, target selection, skill list, equip
	 * list, then the four-way top menu. Only one state handles each key.
	 */
	public final void handleKey(int k)
	{
		// Each direction and fire is accepted both as a numeric key code and as a game action.
		if (this.active && this.resultCode == -1)
		{
			int selectedIndex;

			// Treat the pending-confirmation flow as its own input state until the player confirms or cancels the item use.
			if (this.useConfirm)
			{
				// Fire always closes the prompt, but it applies the entry only when the apply
				// option is highlighted.
				if (k == 53 || k == 8)
				{
					if (this.confirmPending)
					{
						if (this.showItems)
						{
							// Column 1 of equipmentData gives the kind: 3 maps to slot 0, 4 to
							// slot 1, and 5 to 7 to slot 2. The slot's old bonus is removed before
							// setSlot and refresh, so bonuses do not stack.
							if (this.assets.equipmentData[this.cursor][1] == 3)
							{
								this.hero.removeBonus(this.assets.slotTypes[0], this.assets.slotValues[0]);
							}
							else if (this.assets.equipmentData[this.cursor][1] == 4)
							{
								this.hero.removeBonus(this.assets.slotTypes[1], this.assets.slotValues[1]);
							}
							else if (this.assets.equipmentData[this.cursor][1] == 5 || this.assets.equipmentData[this.cursor][1] == 6 || this.assets.equipmentData[this.cursor][1] == 7)
							{
								this.hero.removeBonus(this.assets.slotTypes[2], this.assets.slotValues[2]);
							}

							this.assets.setSlot(this.assets.equipmentData[this.cursor][1], this.assets.equipmentData[this.cursor][2], this.assets.equipmentNames[this.cursor][0]);
							this.hero.refresh();
						}
						else
						{
							// The count is saved so the code can tell afterwards whether the entry
							// left the list.
							int beforeCount = this.assets.inventoryCount;
							System.out.print(new StringBuffer().append(this.assets.inventoryNames[this.cursor][0]).append("\n").toString());
							// Kind 1 restores stats[2], capped at stats[1]. For example, 80 plus
							// 30 against a cap of 100 gives 110, which is over the cap, so the
							// result is 100.
							if (this.assets.inventoryData[this.cursor][1] == 1)
							{
								if (this.hero.stats[2] + this.assets.inventoryData[this.cursor][2] > this.hero.stats[1])
								{
									this.hero.stats[2] = this.hero.stats[1];
								}
								else
								{
									this.hero.stats[2] += this.assets.inventoryData[this.cursor][2];
								}
							}
							else if (this.assets.inventoryData[this.cursor][1] == 2)
							{
								if (this.hero.stats[4] + this.assets.inventoryData[this.cursor][2] > this.hero.stats[3])
								{
									this.hero.stats[4] = this.hero.stats[3];
								}
								else
								{
									this.hero.stats[4] += this.assets.inventoryData[this.cursor][2];
								}
							}

							this.assets.removeInventoryItem(this.assets.inventoryNames[this.cursor][0]);
							// If removal shortened the list, the cursor goes back to 0 so it
							// cannot point past the end. For example, using the last of three
							// entries at cursor 2 leaves the count at 2.
							if (beforeCount != this.assets.inventoryCount)
							{
								this.cursor = 0;
							}
						}
					}

					this.useConfirm = false;
				}
				else if (k == 52 || k == 2 || k == 54 || k == 5)
				{
					// Left and right only toggle the highlighted option; nothing is applied here.
					if (this.confirmPending)
					{
						this.confirmPending = false;
					}
					else
					{
						this.confirmPending = true;
					}
				}
			}
			else if (this.selectingTarget)
			{
				if (k == 53 || k == 8)
				{
					selectedIndex = this.cursor;
					if (this.itemMode)
					{
						// Item mode sends skill 0 to the hero.
						this.resultCode = 1;
						this.hero.selectedSkill = 0;
					}
					else if (this.skillMode)
					{
						this.resultCode = 2;
						// The cost in skillData column 1 is deducted only now; the skill list
						// already refused to open targeting when stats[4] was below it.
						this.hero.selectedSkill = this.hero.skillData[this.cursor][6];
						this.chosenIndex = this.hero.selectedSkill;
						this.hero.stats[4] -= this.hero.skillData[this.cursor][1];
					}
					else if (this.equipMode)
					{
						this.resultCode = 3;
						this.chosenIndex = selectedIndex;
					}

					// Starts the portrait slide-off that update animates, and copies the
					// highlighted slot into choice for getChoice.
					this.shaking = true;
					this.choice = this.targetSlot;
				}
				else if (k == 50 || k == 1)
				{
					// Up moves toward slot 1, only onto a unit whose done state is 0. From slot 3
					// it can skip the middle unit only when that unit's state is exactly 1.
					if (this.targetSlot == 2)
					{
						if (this.frontUnit.getDoneState() == 0)
						{
							this.targetSlot = 1;
						}
					}
					else if (this.targetSlot == 3)
					{
						if (this.middleUnit.getDoneState() == 0)
						{
							this.targetSlot = 2;
						}
						else if (this.middleUnit.getDoneState() == 1 && this.frontUnit.getDoneState() == 0)
						{
							this.targetSlot = 1;
						}
					}
				}
				else if (k == 56 || k == 6)
				{
					// Down mirrors up: it moves toward slot 3 and can skip the middle unit under
					// the same rule.
					if (this.targetSlot == 1)
					{
						if (this.middleUnit.getDoneState() == 0)
						{
							this.targetSlot = 2;
						}
						else if (this.middleUnit.getDoneState() == 1 && this.backUnit.getDoneState() == 0)
						{
							this.targetSlot = 3;
						}
					}
					else if (this.targetSlot == 2)
					{
						if (this.backUnit.getDoneState() == 0)
						{
							this.targetSlot = 3;
						}
					}
				}
				else if (k == 54 || k == 5)
				{
					// Right cancels targeting, clears the highlight and starts sliding the panels
					// out.
					this.slideState = 2;
					this.selectingTarget = false;
					this.targetSlot = -1;
				}
			}
			else if (this.slideState == 1 && this.skillMode)
			{
				if (k == 50 || k == 1)
				{
					if (this.cursor != 0)
					{
						this.scrollUp = true;
						this.cursor--;
					}
				}
				else if (k == 56 || k == 6)
				{
					if (this.cursor != this.hero.skillCount - 1)
					{
						this.scrollUp = false;
						this.cursor++;
					}
				}
				else if (k == 54 || k == 5)
				{
					this.slideState = 2;
				}
				else if (k == 53 || k == 8)
				{
					// Targeting opens only if stats[4] covers the cost. The slots are tested back
					// to front, so the lowest free slot wins; for example, a done front unit and a
					// free middle unit give slot 2. If no unit is free, targetSlot keeps its
					// current value.
					if (this.hero.skillData[this.cursor][1] <= this.hero.stats[4])
					{
						if (this.backUnit != null && this.backUnit.getDoneState() == 0)
						{
							this.targetSlot = 3;
						}

						if (this.middleUnit != null && this.middleUnit.getDoneState() == 0)
						{
							this.targetSlot = 2;
						}

						if (this.frontUnit != null && this.frontUnit.getDoneState() == 0)
						{
							this.targetSlot = 1;
						}

						this.selectingTarget = true;
					}
				}
			}
			else if (this.slideState == 1 && this.equipMode)
			{
				if (k == 50 || k == 1)
				{
					if (this.cursor != 0)
					{
						this.scrollUp = true;
						this.cursor--;
					}
				}
				else if (k == 56 || k == 6)
				{
					// Down stops at the last entry of whichever list is shown.
					if (!this.showItems)
					{
						if (this.cursor != this.assets.inventoryCount - 1)
						{
							this.scrollUp = false;
							this.cursor++;
						}
					}
					else if (this.cursor != this.assets.equipmentCount - 1)
					{
						this.scrollUp = false;
						this.cursor++;
					}
				}
				else if (k == 52 || k == 2)
				{
					// Left switches between the two lists and resets the cursor, because the lists
					// can differ in length.
					this.cursor = 0;
					if (this.showItems)
					{
						this.showItems = false;
					}
					else
					{
						this.showItems = true;
					}
				}
				else if (k == 54 || k == 5)
				{
					this.slideState = 2;
				}
				else if (k == 53 || k == 8)
				{
					// The prompt opens only on a non-empty list, with the apply option already
					// highlighted.
					if (!this.showItems)
					{
						if (this.assets.inventoryCount != 0)
						{
							this.useConfirm = true;
							this.confirmPending = true;
						}
					}
					else if (this.assets.equipmentCount != 0)
					{
						this.useConfirm = true;
						this.confirmPending = true;
					}
				}
			}
			else
			{
				// Fire clears every mode and the cursor first, so state from an earlier pass does
				// not carry into the new choice.
				if (k == 53 || k == 8)
				{
					this.skillMode = false;
					this.equipMode = false;
					this.itemMode = false;
					this.selectingTarget = false;
					this.slideState = -1;
					this.targetSlot = -1;
					this.scrollUp = false;
					this.cursor = 0;
					// Choice 0 goes straight to target selection without opening the panels, so
					// slideState stays -1.
					if (this.menuChoice == 0)
					{
						this.itemMode = true;
						this.selectingTarget = true;
						if (this.backUnit != null && this.backUnit.getDoneState() == 0)
						{
							this.targetSlot = 3;
						}

						if (this.middleUnit != null && this.middleUnit.getDoneState() == 0)
						{
							this.targetSlot = 2;
						}

						if (this.frontUnit != null && this.frontUnit.getDoneState() == 0)
						{
							this.targetSlot = 1;
						}

						return;
					}
					else if (this.menuChoice == 1)
					{
						this.slideState = 1;
						this.skillMode = true;

						return;
					}
					else if (this.menuChoice == 2)
					{
						// Choice 2 ends the menu at once with result 4. It has no return, but a
						// fire key matches none of the direction checks below.
						this.slideState = 1;
						this.resultCode = 4;
					}
					else if (this.menuChoice == 3)
					{
						this.slideState = 1;
						this.equipMode = true;

						return;
					}
				}

				// Each direction selects the choice placed on that side of the anchor.
				if (k == 52 || k == 2)
				{
					this.menuChoice = 1;
				}
				else if (k == 54 || k == 5)
				{
					this.menuChoice = 3;
				}
				else if (k == 50 || k == 1)
				{
					this.menuChoice = 0;
				}
				else if (k == 56 || k == 6)
				{
					this.menuChoice = 2;
				}
			}
		}
	}

	/**
	 * Draws the portrait and the blinking cursor first. The bottom and status panels follow only
	 * while slideState is not -1, and the use prompt is drawn last so it sits on top.
	 */
	public final void paint(Graphics g)
	{
		if (this.active && this.resultCode == -1)
		{
			this.portrait.paint(g);
			this.cursorIcon.paint(g);
			if (this.slideState != -1)
			{
				g.setColor(0xAA000000);
				// The bottom panel is 80 px tall with its top edge at 290 - slideY, split into
				// list and description columns by the bar at x=116.
				g.fillRect(0, 290 - this.slideY, 240, 80);
				g.setColor(0xAAE0A52D);
				g.fillRect(0, 290 - this.slideY, 240, 2);
				g.fillRect(114 + 2, 290 - this.slideY, 2, 80);
				int p;
				int i;
				if (this.skillMode && this.hero.skillCount != 0)
				{
					// Scroll arrows appear only when there are more than three skills, and only in
					// directions where the cursor can still move.
					if (this.cursor != this.hero.skillCount - 1 && this.hero.skillCount > 3)
					{
						GraphicsUtil.drawArrow(g, 0, 70, 290 - this.slideY + 7 + (3 * this.assets.font.getGlyphHeight()), 0xAAFFFFFF);
					}

					if (this.cursor != 0 && this.hero.skillCount > 3)
					{
						GraphicsUtil.drawArrow(g, 1, 70, 290 - this.slideY + 3, 0xAAFFFFFF);
					}

					// No scroll offset is stored; the three-row window is rebuilt each frame. For
					// example, with 5 skills and cursor 4 reached by moving down, min(4, 2) gives
					// rows 2 to 4. Moving up to cursor 1 gives max(-1, 0), so rows 0 to 2.
					int first = this.scrollUp ? Math.max(this.cursor - 2, 0) : Math.max(Math.min(this.cursor, this.hero.skillCount - 3), 0);
					for (i = first; i < this.hero.skillCount && i < first + 3; i++)
					{
						if (this.cursor == i)
						{
							GraphicsUtil.fillBand(g, 0xAA805111, 0, 290 - this.slideY + 7 + ((this.cursor - first) * this.assets.font.getGlyphHeight()), 112 + 2, this.assets.font.getGlyphHeight() + 1);
						}

						p = 0;
						// A skill whose cost is above stats[4] is drawn in the dimmer colour.
						if (this.hero.skillData[i][1] <= this.hero.stats[4])
						{
							p = 0xAAFFFFFF;
						}
						else
						{
							p = 0xAA444A80;
						}

						GameState.drawText(this.assets.font, g, this.hero.skillNames[i][0], 3, 290 - this.slideY + 7 + ((i - first) * this.assets.font.getGlyphHeight()), p, 0);
						GameState.drawText(this.assets.font, g, new StringBuffer().append("").append(this.hero.skillData[i][1]).toString(), 70, 290 - this.slideY + 7 + ((i - first) * this.assets.font.getGlyphHeight()), p, 0);
						GameState.drawText(this.assets.font, g, this.hero.skillNames[i][2], 90, 290 - this.slideY + 7 + ((i - first) * this.assets.font.getGlyphHeight()), p, 0);
					}

					p = 0;
					i = 0;
					// The highlighted entry's description is wrapped to 120 px and drawn in the
					// right column from x=118.
					String[] arr = this.assets.font.wrapText(this.hero.skillNames[this.cursor][1], 120);
					p = 0;
					if (this.hero.skillData[this.cursor][1] <= this.hero.stats[4])
					{
						p = 0xAAFFFFFF;
					}
					else
					{
						p = 0xAA444A80;
					}

					for (int n = 0; n < arr.length; n++)
					{
						GameState.drawText(this.assets.font, g, arr[n], 118, 290 - this.slideY + 7 + (n * this.assets.font.getGlyphHeight()), p, 0);
					}
				}
				else if (this.equipMode)
				{
					i = 0;
					p = 0;
					// i is the tab row just above the panel's top edge, and p is the tab width
					// 2*(h+5); for example, a glyph height of 12 gives 34.
					i = (290 - this.slideY) - 3 - this.assets.font.getGlyphHeight();
					p = (this.assets.font.getGlyphHeight() + 5) << 1;
					// The two tabs overlap by 10 px, and the one drawn second covers the other, so
					// drawing order marks the active list.
					if (!this.showItems)
					{
						g.setColor(0xAAA96F22);
						g.fillRect(3 + 10, i - 2, p, this.assets.font.getGlyphHeight() + 5);
						g.setColor(0xAAE0A52D);
						g.fillRect(3 + 10, i - 2, p, 2);
						g.fillRect(3 + 10, i - 2, 2, this.assets.font.getGlyphHeight() + 5);
						g.fillRect(3 + 10, (i - 2) + this.assets.font.getGlyphHeight() + 5, p, 2);
						g.fillRect((3 + 10) + p, i - 2, 2, this.assets.font.getGlyphHeight() + 5);
						g.setColor(0xAAFFFFFF);
						GameState.drawText(this.assets.font, g, "\u88dd\u5099", 3 + 10 + 12, i, 0xAAFFFFFF, 0);
						g.setColor(0xAA805111);
						g.fillRect(3, i - 2, p, this.assets.font.getGlyphHeight() + 5);
						g.setColor(0xAAE0A52D);
						g.fillRect(3, i - 2, p, 2);
						g.fillRect(3, i - 2, 2, this.assets.font.getGlyphHeight() + 5);
						g.fillRect(3, (i - 2) + this.assets.font.getGlyphHeight() + 5, p, 2);
						g.fillRect(3 + p, i - 2, 2, this.assets.font.getGlyphHeight() + 5);
						g.setColor(0xAAFFFFFF);
						GameState.drawText(this.assets.font, g, "\u7269\u54c1", 3 + 7, i, 0xAAFFFFFF, 0);
					}
					else
					{
						g.setColor(0xAA805111);
						g.fillRect(3, i - 2, p, this.assets.font.getGlyphHeight() + 5);
						g.setColor(0xAAE0A52D);
						g.fillRect(3, i - 2, p, 2);
						g.fillRect(3, i - 2, 2, this.assets.font.getGlyphHeight() + 5);
						g.fillRect(3, (i - 2) + this.assets.font.getGlyphHeight() + 5, p, 2);
						g.fillRect(3 + p, i - 2, 2, this.assets.font.getGlyphHeight() + 5);
						g.setColor(0xAAFFFFFF);
						GameState.drawText(this.assets.font, g, "\u7269\u54c1", 3 + 12, i, 0xAAFFFFFF, 0);
						g.setColor(0xAAA96F22);
						g.fillRect(3 + 10, i - 2, p, this.assets.font.getGlyphHeight() + 5);
						g.setColor(0xAAE0A52D);
						g.fillRect(3 + 10, i - 2, p, 2);
						g.fillRect(3 + 10, i - 2, 2, this.assets.font.getGlyphHeight() + 5);
						g.fillRect(3 + 10, (i - 2) + this.assets.font.getGlyphHeight() + 5, p, 2);
						g.fillRect((3 + 10) + p, i - 2, 2, this.assets.font.getGlyphHeight() + 5);
						g.setColor(0xAAFFFFFF);
						GameState.drawText(this.assets.font, g, "\u88dd\u5099", (3 + 5) + 12, i, 0xAAFFFFFF, 0);
					}

					if (!this.showItems && this.assets.inventoryCount != 0)
					{
						// This is the same window rule as the skill list, written out. For
						// example, with 5 entries and cursor 4 reached by moving down, cursor+3=7
						// is more than 5, so rows start at 2.
						i = 0;
						if (!this.scrollUp)
						{
							if (this.assets.inventoryCount < 3)
							{
								i = 0;
							}
							else if (this.cursor + 3 > this.assets.inventoryCount)
							{
								i = this.assets.inventoryCount - 3;
							}
							else
							{
								i = this.cursor;
							}
						}
						else if (this.cursor - 2 <= 0)
						{
							i = 0;
						}
						else
						{
							i = this.cursor - 2;
						}

						p = 0;
						int count2 = 0;
						int start2 = 0;
						// count2 is the exclusive end of the window: i+3 at most, never past the
						// list length.
						if (i + 3 > this.assets.inventoryCount)
						{
							count2 = this.assets.inventoryCount;
						}
						else
						{
							count2 = i + 3;
						}

						if (this.cursor != this.assets.inventoryCount - 1 && this.assets.inventoryCount > 3)
						{
							GraphicsUtil.drawArrow(g, 0, 70, 290 - this.slideY + 7 + (3 * this.assets.font.getGlyphHeight()), 0xAAFFFFFF);
						}

						if (this.cursor != 0 && this.assets.inventoryCount > 3)
						{
							GraphicsUtil.drawArrow(g, 1, 70, 290 - this.slideY + 3, 0xAAFFFFFF);
						}

						for (start2 = i; start2 < count2; start2++)
						{
							if (this.cursor == start2)
							{
								// p counts rows within the window, so the highlight band lines up
								// with the drawn row, not with the list index.
								GraphicsUtil.fillBand(g, 0xAA805111, 0, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 112 + 2, this.assets.font.getGlyphHeight() + 1);
							}

							g.setColor(0xAAFFFFFF);
							GameState.drawText(this.assets.font, g, this.assets.inventoryNames[start2][0], 3, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
							GameState.drawText(this.assets.font, g, "   ", 70, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
							GameState.drawText(this.assets.font, g, new StringBuffer().append("").append(this.assets.inventoryData[start2][0]).toString(), 90, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
							p++;
						}

						String[] arr = this.assets.font.wrapText(this.assets.inventoryNames[this.cursor][1], 120);
						g.setColor(0xAAFFFFFF);

						for (p = 0; p < arr.length; p++)
						{
							GameState.drawText(this.assets.font, g, arr[p], 118, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
						}
					}
					else if (this.showItems && this.assets.equipmentCount != 0)
					{
						i = 0;
						if (!this.scrollUp)
						{
							if (this.assets.equipmentCount < 3)
							{
								i = 0;
							}
							else if (this.cursor + 3 > this.assets.equipmentCount)
							{
								i = this.assets.equipmentCount - 3;
							}
							else
							{
								i = this.cursor;
							}
						}
						else if (this.cursor - 2 <= 0)
						{
							i = 0;
						}
						else
						{
							i = this.cursor - 2;
						}

						p = 0;
						int count2 = 0;
						int start2 = 0;
						if (i + 3 > this.assets.equipmentCount)
						{
							count2 = this.assets.equipmentCount;
						}
						else
						{
							count2 = i + 3;
						}

						for (start2 = i; start2 < count2; start2++)
						{
							if (this.cursor == start2)
							{
								GraphicsUtil.fillBand(g, 0xAA805111, 0, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 112 + 2, this.assets.font.getGlyphHeight() + 1);
							}

							g.setColor(0xAAFFFFFF);
							GameState.drawText(this.assets.font, g, this.assets.equipmentNames[start2][0], 3, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
							GameState.drawText(this.assets.font, g, "   ", 70, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
							// The equipped check compares String references with ==, so an entry
							// is marked only when it is the same object held in slotNames.
							if (this.assets.equipmentNames[start2][0] == this.assets.slotNames[0] || this.assets.equipmentNames[start2][0] == this.assets.slotNames[1] || this.assets.equipmentNames[start2][0] == this.assets.slotNames[2])
							{
								GameState.drawText(this.assets.font, g, "\u88dd\u5099\u4e2d", 70, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
							}

							p++;
						}

						g.setColor(0xAAFFFFFF);
						String[] arr = this.assets.font.wrapText(this.assets.equipmentNames[this.cursor][1], 120);
						g.setColor(0xAAFFFFFF);

						for (p = 0; p < arr.length; p++)
						{
							GameState.drawText(this.assets.font, g, arr[p], 118, 290 - this.slideY + 7 + (p * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
						}
					}
				}

				g.setColor(0xAA000000);
				g.fillRect(this.menuX, 9, this.menuWidth, this.menuHeight);
				g.setColor(0xAAE0A52D);
				g.fillRect(this.menuX, 9, this.menuWidth, 2);
				g.fillRect(this.menuX, this.menuHeight + 9, this.menuWidth, 2);
				g.fillRect(this.menuX, 9, 2, this.menuHeight);
				g.fillRect((this.menuX + this.menuWidth) - 4, 9, 2, this.menuHeight);
				p = 0;
				// i is the right margin; each number is right-aligned by subtracting its measured
				// width.
				i = (this.menuX + this.menuWidth) - 10;
				GameState.drawText(this.assets.font, g, this.assets.masterName, this.menuX + 5, 9 + 6, 0xAAFFFFFF, 0);
				GameState.drawText(this.assets.font, g, "\u751f\u547d", this.menuX + 5, 45, 0xAAFFFFFF, 0);
				String s = new StringBuffer().append(this.hero.stats[2]).append("/").append(this.hero.stats[1]).toString();
				GameState.drawText(this.assets.font, g, s, i - this.assets.font.measureText(s), 45, 0xAAFFFFFF, 0);
				GameState.drawText(this.assets.font, g, "\u6cd5\u529b", this.menuX + 5, 45 + this.assets.font.getGlyphHeight(), 0xAAFFFFFF, 0);
				s = new StringBuffer().append(this.hero.stats[4]).append("/").append(this.hero.stats[3]).toString();
				GameState.drawText(this.assets.font, g, s, i - this.assets.font.measureText(s), 45 + this.assets.font.getGlyphHeight(), 0xAAFFFFFF, 0);
				GameState.drawText(this.assets.font, g, "\u653b\u64ca\u529b", this.menuX + 5, 45 + (2 * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
				s = new StringBuffer().append("").append(this.hero.stats[9]).toString();
				GameState.drawText(this.assets.font, g, s, i - this.assets.font.measureText(s), 45 + (2 * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
				GameState.drawText(this.assets.font, g, "\u9632\u79a6\u529b", this.menuX + 5, 45 + (3 * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
				s = new StringBuffer().append("").append(this.hero.stats[10]).toString();
				GameState.drawText(this.assets.font, g, s, i - this.assets.font.measureText(s), 45 + (3 * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
				GameState.drawText(this.assets.font, g, "\u7d93\u9a57\u503c", this.menuX + 5, 45 + (4 * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
				s = new StringBuffer().append("").append(this.hero.stats[11]).toString();
				GameState.drawText(this.assets.font, g, s, i - this.assets.font.measureText(s), 45 + (4 * this.assets.font.getGlyphHeight()), 0xAAFFFFFF, 0);
			}

			if (this.useConfirm)
			{
				// The prompt box sits just above the bottom panel's top edge and is centred on
				// x=120.
				int i = 290 - this.slideY;
				int p = ((i - 3) - this.assets.font.getGlyphHeight());
				int boxW = this.assets.font.measureText("\u4f7f\u7528?\u662f/\u5426  ");
				int boxX = 120 - (boxW / 2);
				g.setColor(0xAA000000);
				g.fillRect(boxX - 2, p - 2, boxW, this.assets.font.getGlyphHeight() + 5);
				g.setColor(0xAAE0A52D);
				g.fillRect(boxX - 2, p - 2, boxW, 2);
				g.fillRect(boxX - 2, p - 2, 2, this.assets.font.getGlyphHeight() + 5);
				g.fillRect(boxX - 2, (p - 2) + this.assets.font.getGlyphHeight() + 5, boxW, 2);
				g.fillRect((boxX - 2) + boxW, p - 2, 2, this.assets.font.getGlyphHeight() + 5);
				GameState.drawText(this.assets.font, g, "\u4f7f\u7528?", boxX + 5, p, 0xAAFFFFFF, 0);
				// The highlighted option is drawn in a different colour from the rest of the
				// prompt.
				if (this.confirmPending)
				{
					GameState.drawText(this.assets.font, g, "\u662f", boxX + this.assets.font.measureText("\u4f7f\u7528?") + 5, p, 0xAAFF0000, 0);
					GameState.drawText(this.assets.font, g, "/\u5426", boxX + this.assets.font.measureText("\u4f7f\u7528?\u662f") + 5, p, 0xAAFFFFFF, 0);
				}
				else
				{
					GameState.drawText(this.assets.font, g, "\u662f/", boxX + this.assets.font.measureText("\u4f7f\u7528?") + 5, p, 0xAAFFFFFF, 0);
					GameState.drawText(this.assets.font, g, "\u5426", boxX + this.assets.font.measureText("\u4f7f\u7528?\u662f/") + 5, p, 0xAAFF0000, 0);
				}
			}
		}
	}

	/**
	 * Draws the name and level box only for the unit in targetSlot; nothing is drawn when the slot
	 * is -1.
	 */
	public final void paintUnitLabels(Graphics g)
	{
		if (this.active && this.resultCode == -1)
		{
			if (this.targetSlot == 1)
			{
				this.drawUnitLabel(g, this.frontUnit);
			}

			if (this.targetSlot == 2)
			{
				this.drawUnitLabel(g, this.middleUnit);
			}

			if (this.targetSlot == 3)
			{
				this.drawUnitLabel(g, this.backUnit);
			}
		}
	}

	/**
	 * Marks the targeted unit with stripes offset 18 px left and 12 px up from its position.
	 */
	public final void paintTargetMarkers(Graphics g)
	{
		if (this.active && this.resultCode == -1)
		{
			if (this.targetSlot == 1)
			{
				GraphicsUtil.drawStripes(g, this.frontUnit.position.getX() - 18, this.frontUnit.position.getY() - 12, 0xAAFF0060);
			}

			if (this.targetSlot == 2)
			{
				GraphicsUtil.drawStripes(g, this.middleUnit.position.getX() - 18, this.middleUnit.position.getY() - 12, 0xAAFF0060);
			}

			if (this.targetSlot == 3)
			{
				GraphicsUtil.drawStripes(g, this.backUnit.position.getX() - 18, this.backUnit.position.getY() - 12, 0xAAFF0060);
			}
		}
	}

	/**
	 * Returns the portrait to the anchor after a slide-off and clears the result, the target and
	 * the prompt. It leaves slideY, menuX, showItems and the skill and equip flags as they are;
	 * fire in the top menu clears those modes.
	 */
	public final void reset()
	{
		this.portrait.position.setPosition(this.anchorX, this.anchorY);
		this.selectingTarget = false;
		this.shaking = false;
		this.itemMode = false;
		this.scrollUp = false;
		this.confirmPending = false;
		this.useConfirm = false;
		this.frameCounter = 0;
		this.menuChoice = 0;
		this.targetSlot = -1;
		this.shakeTimer = 0;
		this.resultCode = -1;
		this.choice = -1;
		this.chosenIndex = -1;
		this.slideState = -1;
		this.cursor = 0;
	}

	/**
	 * The initial target search skips null units.
	 */
	public final void setUnits(Npc f, Npc m, Npc b)
	{
		this.frontUnit = f;
		this.middleUnit = m;
		this.backUnit = b;
	}

	/**
	 * Must be called before setup, which reads the font from this object.
	 */
	public final void setGame(GameState f)
	{
		this.assets = f;
	}

	/**
	 * Advances one frame of animation and returns resultCode. It does nothing while the menu is
	 * inactive or a result is already set.
	 */
	public final int update()
	{
		if (!this.active)
		{
			return this.resultCode;
		}
		else if (this.resultCode != -1)
		{
			return this.resultCode;
		}
		else
		{
			if (this.menuChoice == 0)
			{
				this.cursorIcon.position.setPosition(this.anchorX, this.anchorY - 25);
			}
			else if (this.menuChoice == 1)
			{
				this.cursorIcon.position.setPosition(this.anchorX - 12, this.anchorY - 14);
			}
			else if (this.menuChoice == 3)
			{
				this.cursorIcon.position.setPosition(this.anchorX + 12, this.anchorY - 14);
			}
			else if (this.menuChoice == 2)
			{
				this.cursorIcon.position.setPosition(this.anchorX, this.anchorY - 2);
			}

			// Blink cycle: the cursor hides when the counter reaches 3 and shows again at 6, where
			// the counter resets before the increment below.
			if (this.frameCounter == 3)
			{
				this.cursorIcon.hide();
			}
			else if (this.frameCounter == 6)
			{
				this.frameCounter = 0;
				this.cursorIcon.show();
			}

			this.frameCounter++;
			// Each frame moves the portrait and the cursor left by a growing step. After 15 frames
			// the total shift is 1+2+...+15 = 120 px, and reset moves the portrait back.
			if (this.shaking)
			{
				this.shakeTimer++;
				this.portrait.position.setX(this.portrait.position.getX() - this.shakeTimer);
				this.cursorIcon.position.setX(this.cursorIcon.position.getX() - this.shakeTimer);
				if (this.shakeTimer == 15)
				{
					this.shaking = false;
				}
			}

			// Sliding in moves 15 px per frame and clamps to the target. For example, a target of
			// 42 is reached in the steps 15, 30, 42.
			if (this.slideState == 1)
			{
				if (this.slideY < this.slideYTarget)
				{
					this.slideY += 15;
					if (this.slideY > this.slideYTarget)
					{
						this.slideY = this.slideYTarget;
					}
				}

				if (this.menuX > this.menuXTarget)
				{
					this.menuX -= 15;
					if (this.menuX < this.menuXTarget)
					{
						this.menuX = this.menuXTarget;
					}
				}
			}
			else if (this.slideState == 2)
			{
				// Sliding out stops each axis at its limit; count reaches 2 only on a frame where
				// both axes are already at rest, and then the panels are hidden.
				int count = 0;
				if (this.slideY > -140)
				{
					this.slideY -= 15;
				}
				else
				{
					++count;
				}

				if (this.menuX < this.hiddenX)
				{
					this.menuX += 15;
				}
				else
				{
					++count;
				}

				if (count == 2)
				{
					this.slideState = -1;
				}
			}

			return this.resultCode;
		}
	}

	/**
	 * Forces result 5, which freezes input and drawing until reset.
	 */
	public final void finish()
	{
		this.resultCode = 5;
	}
}
