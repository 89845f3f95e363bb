/*
 * Runs an in-game pause menu of eight entries on a fixed 240 by 290 area. handleKey moves a cursor
 * (menuIndex) and opens or closes the chosen entry's sub-view (expanded), and paint draws the
 * entry list, the open view, any pending yes/no prompt and the hero's money from those same
 * fields. The views read and change data held by GameState and Hero, such as hero.stats, the
 * inventory and equipment tables and the three equipment slots, so using an item or equipping gear
 * writes straight into them. setGame must be called before initialize, which reads game's fonts
 * and builds the MusicPromptScreen sub-panel, and initialize must run before show, which resets
 * that panel. The public flags selected and quitConfirmed are set during key handling and cleared
 * only by show.
 */
package app.screens;

import app.boss.Hero;
import app.util.GraphicsUtil;
import gamedata.GameState;
import javax.microedition.lcdui.Graphics;

public final class GameMenu {

  /**
   * Supplies fonts, images and the item, equipment and slot tables; stays null until setGame is
   * called.
   */
  private GameState game;
  /**
   * Sub-view for entry 5; created in initialize, shown when that entry opens and fed every key
   * while it is visible.
   */
  private MusicPromptScreen subPanel;
  private int screenWidth;
  private int screenHeight;
  private Hero hero;
  /**
   * Set when entry 6 is confirmed with select, which also hides the menu; cleared by show.
   */
  public boolean selected = false;
  private int fontHeight;
  /**
   * Cursor over the eight entries, 0 to 7; up and down stop at both ends.
   */
  private int menuIndex;
  /**
   * When false, handleKey and paint return at once.
   */
  private boolean visible;
  /**
   * Answer of the exit prompt at entry 7 once committed: true only if the first option was
   * highlighted at the second select.
   */
  public boolean quitConfirmed = false;
  /**
   * True while the exit prompt of entry 7 is on screen and waiting for a second select.
   */
  private boolean quitPending = false;
  private int charWidth;
  /**
   * Height of the strip at the bottom of the item view, three rows of glyph height plus 2 each;
   * set in initialize.
   */
  private int hintHeight = 0;
  /**
   * Selected row in the current tab of the item view; reset to 0 on a tab change and when using an
   * item changes the inventory count.
   */
  private int itemIndex = 0;
  private int borderWidth = 2;
  /**
   * True while the use prompt of the item view is up; while set, left/right and select at entry 1
   * go to the prompt instead of the list.
   */
  private boolean useConfirm = false;
  /**
   * Which option of the open yes/no prompt is highlighted; the use prompt starts on the first
   * option, the exit prompt on the second.
   */
  private boolean confirmYes = false;
  /**
   * Last scroll direction in the item list: true after moving up and after show, false after
   * moving down; paint uses it to place the three-row window.
   */
  private boolean scrollUp = false;
  private GraphicsUtil drawer = new GraphicsUtil();
  /**
   * Item view tab: 0 reads the inventory tables, 1 the equipment tables, 2 the story item tables.
   */
  private int tabIndex = 0;
  /**
   * True while the entry under the cursor has its view open.
   */
  private boolean expanded = false;
  private int titleColor = 2829099;
  private static int baseWidth = 160;
  private boolean dirty = false;

  /**
   * Draws a framed panel from corner (x1,y1) to (x2,y2): a black fill starting 2 pixels right of
   * x1, then two one-pixel outlines in two colours, one inset from the other. Example: (10,20) to
   * (110,80) fills x 12 to 109, then the outer frame starts at x 11 with width 99 and height 60.
   */
  private static void drawBox(Graphics cs, int x1, int y1, int x2, int y2, boolean f) {

      cs.setColor(0);

      int xStart = x1;
      int xEnd = x2;
      int yStart = y1;
      int yEnd = y2;
      cs.fillRect(xStart + 2, yStart, xEnd - xStart - 2, yEnd - yStart);
      // From here xEnd and yEnd hold width and height measured from the shifted left edge, so the
      // right side of the frame lands back on x2 (11 + 99 = 110 in the example).
      xStart++;
      xEnd = xEnd - xStart;
      yEnd = yEnd - yStart;
      cs.setColor(-1428118227);
      cs.fillRect(xStart, yStart, xEnd, 1);
      cs.fillRect(xStart, yStart, 1, yEnd);
      cs.fillRect(xStart, yStart + yEnd, xEnd, 1);
      cs.fillRect(xStart + xEnd, yStart, 1, yEnd);
      // The second outline is inset by one pixel on every side, sitting just inside the first.
      cs.setColor(-1434431215);
      cs.fillRect(xStart + 1, yStart + 1, xEnd - 1, 1);
      cs.fillRect(xStart + 1, yStart + 1, 1, yEnd - 1);
      cs.fillRect(xStart + 1, yStart + yEnd - 1, xEnd - 1, 1);
      cs.fillRect((xStart + xEnd) - 1, yStart + 1, 1, yEnd - 1);
  }

  public GameMenu() {

      visible = false;
  }

  public final void hide() {

      visible = false;
  }

  /**
   * Reopens the menu at the first entry with every view, tab, list position and prompt cleared and
   * the entry-5 panel reset; subPanel must already exist, so initialize has to have run first.
   */
  public final void show() {

      visible = true;
      dirty = false;
      menuIndex = 0;
      expanded = false;
      scrollUp = true;
      itemIndex = 0;
      useConfirm = false;
      tabIndex = 0;
      quitConfirmed = false;
      quitPending = false;
      selected = false;
      subPanel.reset();
  }

  /**
   * Fixes the area at 240 by 290 and caches glyph metrics from game's fonts, so setGame must come
   * first; charWidth is the canvas font's width of one fixed character and is used per character
   * when sizing the entry box.
   */
  public final void initialize(Hero hero, int i, int j) {

      this.hero = hero;
      screenWidth = 240;
      screenHeight = 290;
      fontHeight = game.font.getGlyphHeight();
      charWidth = game.canvas.font.charWidth('\u52C7');
      // With a glyph height of 12 this is 3 * 14 = 42 pixels.
      hintHeight = 3 * (game.font.getGlyphHeight() + 2);
      // The sub-panel is started at the same 240 by 290 size, given the game and left hidden until
      // entry 5 opens.
      subPanel = new MusicPromptScreen();
      subPanel.start(null, 240, 290, 0, false);
      subPanel.reset();
      subPanel.setGame(game);
      subPanel.hide();
  }

  public final boolean isDone() {

      return false;
  }

  public final boolean isVisible() {

      return visible;
  }

  // Key codes: 50/'2' and 1 up, 56/'8' and 6 down, 52/'4' and 2 left,
  // 54/'6' and 5 right, 53/'5' and 8 select, 42/'*' and -7 back.
  public final void handleKey(int i) {

      // One key can pass several stages in a call: back handling, the select toggle for every
      // entry but 6, cursor moves while collapsed, then the handler of whatever entry the cursor
      // is on after that move. Stages that return end the call; the rest fall through to the next
      // stage.
      if(!visible)
          return;
      // Back first collapses an open view and drops both prompts; only from the collapsed list
      // does it hide the whole menu. The call is not ended here and the key continues into the
      // later stages.
      if(i == 42 || i == -7)
          if(expanded) {
              expanded = false;
              useConfirm = false;
              quitPending = false;
          } else {
              game.font.clear();
              visible = false;
          }
      // Select on any entry but 6 toggles expanded. Closing entries 0, 2, 3 or 4 ends the call;
      // entry 1 stays open so select can reach its list; opening entry 5 shows the sub-panel and
      // ends the call; opening entry 1 ends the call unless the use prompt is already up.
      if((menuIndex == 0 || menuIndex == 1 || menuIndex == 2 || menuIndex == 4 || menuIndex == 3 || menuIndex == 5 || menuIndex == 7) && (i == 53 || i == 8))
          if(expanded) {
              if(menuIndex != 1)
                  expanded = false;
              if(menuIndex == 0 || menuIndex == 2 || menuIndex == 4 || menuIndex == 3)
                  return;
          } else {
              expanded = true;
              if(menuIndex == 5) {
                  subPanel.reset();
                  subPanel.show();
                  return;
              }
              if(menuIndex == 1 && !useConfirm)
                  return;
          }
      // Runs while collapsed, which includes entries 5 and 7 just collapsed by select above: the
      // select branch here reopens them, so the press leaves them open and still reaches their
      // handlers below. Entry 6 is opened only here, since the toggle above skips it.
      if(!expanded) {
          if(i == 50 || i == 1) {
              if(menuIndex != 0)
                  menuIndex--;
          } else
          if(i == 56 || i == 6) {
              if(menuIndex != 7)
                  menuIndex++;
          } else
          if(i == 53 || i == 8) {
              if(expanded)
                  expanded = false;
              else
                  expanded = true;
              useConfirm = false;
          }
      }
      // Entry 1 is the item view; this branch is chosen by menuIndex alone, not by expanded.
      if(menuIndex == 1) {
          if(useConfirm) {
              // Left and right flip the highlighted option of the use prompt.
              if(i == 52 || i == 2 || i == 54 || i == 5) {
                  if(confirmYes)
                      confirmYes = false;
                  else
                      confirmYes = true;
                  return;
              }
              if(i == 53 || i == 8) {
                  // Only the first option applies the item; either answer closes the prompt
                  // afterwards.
                  if(confirmYes) {
                      // Equipping: the hero first loses the bonus of the slot matching the new
                      // piece's type (3 to slot 0, 4 to slot 1, 5, 6 or 7 to slot 2), then setSlot
                      // receives the piece's type, value and name and hero.refresh runs. A type
                      // outside 3 to 7 removes no bonus.
                      if(tabIndex == 1) {
                          if(game.equipmentData[itemIndex][1] == 3)
                              hero.removeBonus(game.slotTypes[0], game.slotValues[0]);
                          else
                          if(game.equipmentData[itemIndex][1] == 4)
                              hero.removeBonus(game.slotTypes[1], game.slotValues[1]);
                          else
                          if(game.equipmentData[itemIndex][1] == 5 || game.equipmentData[itemIndex][1] == 6 || game.equipmentData[itemIndex][1] == 7)
                              hero.removeBonus(game.slotTypes[2], game.slotValues[2]);
                          game.setSlot(game.equipmentData[itemIndex][1], game.equipmentData[itemIndex][2], game.equipmentNames[itemIndex][0]);
                          hero.refresh();
                      } else
                      if(tabIndex == 0) {
                          // The count is kept so the cursor can be reset if removeInventoryItem
                          // changes it.
                          int j = game.inventoryCount;
                          System.out.print((new StringBuffer()).append(game.inventoryNames[itemIndex][0]).append("\n").toString());
                          // Type 1 raises stats[2] and type 2 raises stats[4] by the item's value,
                          // capped at stats[1] or stats[3], the pairs drawStats prints as a/b.
                          // Example: stats[2] 40, stats[1] 50, value 30 gives 70 > 50, so stats[2]
                          // becomes 50. Other types change no stat but the item is still removed.
                          if(game.inventoryData[itemIndex][1] == 1) {
                              if((hero.stats[2] + game.inventoryData[itemIndex][2]) > hero.stats[1])
                                  hero.stats[2] = hero.stats[1];
                              else
                                  hero.stats[2] = hero.stats[2] + game.inventoryData[itemIndex][2];
                          } else
                          if(game.inventoryData[itemIndex][1] == 2)
                              if((hero.stats[4] + game.inventoryData[itemIndex][2]) > hero.stats[3])
                                  hero.stats[4] = hero.stats[3];
                              else
                                  hero.stats[4] = hero.stats[4] + game.inventoryData[itemIndex][2];
                          game.removeInventoryItem(game.inventoryNames[itemIndex][0]);
                          // A changed count means the row under the cursor may be gone, so the
                          // cursor returns to the top; with the count unchanged it stays.
                          if(j != game.inventoryCount)
                              itemIndex = 0;
                      }
                  }
                  useConfirm = false;
                  return;
              }
          } else {
              // Up stops at row 0 and down at the last row of the current tab's table; each move
              // records its direction in scrollUp for the window placement in paint.
              if(i == 50 || i == 1) {
                  if(itemIndex != 0) {
                      scrollUp = true;
                      itemIndex--;
                  }
                  return;
              }
              if(i == 56 || i == 6) {
                  if(tabIndex == 1) {
                      if(itemIndex != game.equipmentCount - 1) {
                          scrollUp = false;
                          itemIndex++;
                      }
                  } else
                  if(tabIndex == 0) {
                      if(itemIndex != game.inventoryCount - 1) {
                          scrollUp = false;
                          itemIndex++;
                      }
                  } else
                  if(tabIndex == 2 && itemIndex != game.storyItemCount - 1) {
                      scrollUp = false;
                      itemIndex++;
                  }
                  return;
              }
              // Left and right switch tabs within 0 to 2 and restart the cursor at the top of the
              // new tab.
              if(i == 52 || i == 2) {
                  if(tabIndex != 0) {
                      itemIndex = 0;
                      tabIndex--;
                  }
                  return;
              }
              if(i == 54 || i == 5) {
                  if(tabIndex != 2) {
                      itemIndex = 0;
                      tabIndex++;
                  }
                  return;
              }
              // Select opens the use prompt with the first option highlighted, only on tabs 0 and
              // 1 and only when that tab has entries; tab 2 ignores select.
              if((i == 53 || i == 8) && tabIndex == 0) {
                  if(game.inventoryCount != 0) {
                      useConfirm = true;
                      confirmYes = true;
                  }
                  return;
              }
              if((i == 53 || i == 8) && tabIndex == 1 && game.equipmentCount != 0) {
                  useConfirm = true;
                  confirmYes = true;
                  return;
              }
              return;
          }
      } else {
          // Entry 5: while the sub-panel is hidden a key shows it; otherwise the key goes to the
          // sub-panel, and when onKeyPressed returns true the panel is hidden and the entry
          // closed.
          if(menuIndex == 5) {
              if(!subPanel.isVisible()) {
                  subPanel.reset();
                  subPanel.show();
                  return;
              }
              if(true == subPanel.onKeyPressed(i)) {
                  subPanel.hide();
                  expanded = false;
              }
              return;
          }
          // Entry 6: select sets selected and hides the menu in the same press that the collapsed
          // stage above opened it.
          if(menuIndex == 6) {
              if(i == 53 || i == 8) {
                  confirmYes = false;
                  selected = true;
                  visible = false;
              }
              return;
          }
          // Entry 7 takes two selects: the first raises the exit prompt with the second option
          // highlighted, the second stores the highlight in quitConfirmed and closes the entry.
          // Left and right flip the highlight.
          if(menuIndex == 7)
            if(i == 53 || i == 8) {
                if(quitPending) {
                    quitConfirmed = confirmYes;
                    quitPending = false;
                    expanded = false;
                } else {
                    quitPending = true;
                    confirmYes = false;
                }
            } else {
                if(i == 52 || i == 2 || i == 54 || i == 5) {
                    if(confirmYes)
                        confirmYes = false;
                    else
                        confirmYes = true;
                    return;
                }
            }
      }
  }

  /**
   * Draws the entry list centred on the area, then the open entry's view, then the use prompt if
   * up, then the money at the top right; each later drawing covers the earlier ones. s is the text
   * that entry 4 shows.
   */
  public final void paint(Graphics gc, String s) {

      if(!visible)
          return;
      int k = screenHeight >> 1;
      String as[] = {"\u5C6C\u6027", "\u7269\u54C1", "\u88DD\u5099", "\u6CD5\u8853", "\u4EFB\u52D9", "\u97F3\u6A02",
              "\u4FDD\u5B58", "\u96E2\u958B"};
      int l = menuIndex;
      int nx = screenWidth >> 1;
      Graphics graphics1 = gc;
      // Rows are glyph height plus 2 apart; the box is sized from the longest label's character
      // count times charWidth and from eight rows, padded by about 10 pixels. Example, fontHeight
      // 12: row step 14, box from y 145 - 56 - 10 = 79 to 211, first label at y 92.
      int l1 = fontHeight + 2;
      int i2 = 0;
      for(byte byte0 = 0; byte0 < as.length; byte0++)
          if(as[byte0].length() > i2)
              i2 = as[byte0].length();

      int j2 = i2 * charWidth;
      drawBox(graphics1, nx - (j2 >> 1) - 11, k - (l1 * as.length >> 1) - 10, nx + (j2 >> 1) + 10,
              k + (l1 * as.length >> 1) + 10, true);
      for(int i = 0; i < as.length; i++) {
          int j3 = k - (l1 * as.length >> 1) - 10 + i * l1 + 13;
          int k2 = nx - game.font.measureText(as[i]) / 2;
          // The entry under the cursor is drawn one pixel up and left in another colour.
          if(i == l) {
              GameState.drawText(game.font, graphics1, as[i], k2 - 1, j3 - 1, -1426079134, 9257772);
          } else {
              GameState.drawText(game.font, graphics1, as[i], k2, j3, -1426063361, 9257772);
          }
      }

      if(expanded) {
          if(menuIndex == 0)
              drawStats(gc);
          else
          if(menuIndex == 1) {
              // Item view: the stats panel above, and a strip of height hintHeight at the bottom
              // with the list left of a divider at x 116 and the wrapped description of the
              // selected row to its right.
              drawStats(gc);
              Graphics g = gc;
              int j4 = screenHeight - hintHeight;
              g.setColor(-1442840576);
              g.fillRect(0, screenHeight - 50, screenWidth, 60);
              g.setColor(-1442840576);
              g.fillRect(0, j4, screenWidth, 50);
              g.setColor(-1428118227);
              g.fillRect(0, j4, screenWidth, borderWidth);
              g.fillRect(116, j4, borderWidth, 50);
              int k4 = 0;
              // Tabs sit just above the strip; each tab box is (glyph height + 5) * 2 wide, since
              // << binds after +, so 34 for height 12.
              int l4 = j4 - 3 - game.font.getGlyphHeight();
              int i5 = game.font.getGlyphHeight() + 5 << 1;
              // Three overlapping tab boxes at x 3, 13 and 23 are painted in an order that depends
              // on the tab, and each box covers the ones painted before it.
              if(tabIndex == 0) {
                  g.setColor(-1429435854);
                  g.fillRect(23, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(23, l4 - 2, i5, borderWidth);
                  g.fillRect(23, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(23, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(23 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  g.setColor(-1431736542);
                  g.fillRect(13, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(13, l4 - 2, i5, borderWidth);
                  g.fillRect(13, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(13, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(13 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  GameState.drawText(game.font, g, "\u88DD\u5099", 25, l4, -1426063361, 0);
                  g.setColor(-1434431215);
                  g.fillRect(3, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(3, l4 - 2, i5, borderWidth);
                  g.fillRect(3, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(3, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(3 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  GameState.drawText(game.font, g, "\u7269\u54C1", 10, l4, -1426063361, 0);
              } else
              if(tabIndex == 1) {
                  g.setColor(-1434431215);
                  g.fillRect(3, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(3, l4 - 2, i5, borderWidth);
                  g.fillRect(3, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(3, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(3 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  GameState.drawText(game.font, g, "\u7269\u54C1", 15, l4, -1426063361, 0);
                  k4 = 0;
                  g.setColor(-1429435854);
                  g.fillRect(23, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(23, l4 - 2, i5, borderWidth);
                  g.fillRect(23, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(23, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(23 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  g.setColor(-1431736542);
                  g.fillRect(13, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(13, l4 - 2, i5, borderWidth);
                  g.fillRect(13, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(13, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(13 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  GameState.drawText(game.font, g, "\u88DD\u5099", 20, l4, -1426063361, 0);
              } else
              if(tabIndex == 2) {
                  g.setColor(-1434431215);
                  g.fillRect(3, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(3, l4 - 2, i5, borderWidth);
                  g.fillRect(3, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(3, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(3 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  GameState.drawText(game.font, g, "\u7269\u54C1", 15, l4, -1426063361, 0);
                  k4 = 0;
                  g.setColor(-1431736542);
                  g.fillRect(13, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(13, l4 - 2, i5, borderWidth);
                  g.fillRect(13, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(13, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(13 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  // The tab-2 box is widened to its label's measured width plus 20.
                  i5 = game.font.measureText("\u6545\u4E8B\u7269\u54C1") + 20;
                  g.setColor(-1429435854);
                  g.fillRect(23, l4 - 2, i5, game.font.getGlyphHeight() + 5);
                  g.setColor(-1428118227);
                  g.fillRect(23, l4 - 2, i5, borderWidth);
                  g.fillRect(23, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.fillRect(23, (l4 - 2) + game.font.getGlyphHeight() + 5, i5, borderWidth);
                  g.fillRect(23 + i5, l4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                  g.setColor(-1426063361);
                  GameState.drawText(game.font, g, "\u6545\u4E8B\u7269\u54C1", 30, l4, -1426063361, 0);
              }
              // The list shows three rows. After moving down the window starts at the cursor,
              // pulled back so it does not run past the end; after moving up it ends at the
              // cursor. Example with 5 items: cursor 3 after moving down gives 3 + 3 > 5, so rows
              // 2 to 4; cursor 3 after moving up gives rows 1 to 3.
              if(tabIndex == 0 && game.inventoryCount != 0) {
                  byte byte2 = 3;
                  byte byte5 = 114;
                  int k5;
                  if(!scrollUp) {
                      if(game.inventoryCount < 3)
                          k5 = 0;
                      else
                      if(itemIndex + 3 > game.inventoryCount)
                          k5 = game.inventoryCount - 3;
                      else
                          k5 = itemIndex;
                  } else
                  if(itemIndex - 2 <= 0)
                      k5 = 0;
                  else
                      k5 = itemIndex - 2;
                  int i4 = 0;
                  // Arrows appear only with more than three entries: one below the rows unless the
                  // cursor is on the last entry, one above unless it is on the first.
                  if(itemIndex != game.inventoryCount - 1 && game.inventoryCount > 3)
                      GraphicsUtil.drawArrow(g, 0, 70, j4 + 7 + 3 * game.font.getGlyphHeight(), -1426063361);
                  if(itemIndex != 0 && game.inventoryCount > 3)
                      GraphicsUtil.drawArrow(g, 1, 70, j4 + 3, -1426063361);
                  // The loop stops at the window end or the table end, whichever is smaller, so
                  // short tables show fewer rows.
                  for(int i6 = k5; i6 < (k5 + byte2 <= game.inventoryCount ? k5 + byte2 : game.inventoryCount); i6++) {
                      if(itemIndex == i6)
                          GraphicsUtil.fillBand(g, -1434431215, 0, j4 + 7 + i4 * game.font.getGlyphHeight(), byte5, game.font.getGlyphHeight() + 1);
                      g.setColor(-1426063361);
                      GameState.drawText(game.font, g, game.inventoryNames[i6][0], 3, j4 + 7 + i4 * game.font.getGlyphHeight(), -1426063361, 0);
                      GameState.drawText(game.font, g, "   ", 70, j4 + 7 + i4 * game.font.getGlyphHeight(), -1426063361, 0);
                      GameState.drawText(game.font, g, (new StringBuffer()).append("").append(game.inventoryData[i6][0]).toString(), 90, j4 + 7 + i4 * game.font.getGlyphHeight(), -1426063361, 0);
                      i4++;
                  }

                  g.setColor(-1426063361);
                  int i7 = screenWidth - 120;
                  // The description wraps to screenWidth - 120 = 120 pixels and starts at x 118,
                  // right of the divider.
                  String as1[] = game.font.wrapText(game.inventoryNames[itemIndex][1], i7);
                  for(int j7 = 0; j7 < as1.length; j7++)
                      GameState.drawText(game.font, g, as1[j7], 118, j4 + 7 + j7 * game.font.getGlyphHeight(), -1426063361, 0);

              } else
              if(tabIndex == 1 && game.equipmentCount != 0) {
                  byte byte4 = 3;
                  byte byte6 = 114;
                  int l6 = 0;
                  if(!scrollUp) {
                      if(game.equipmentCount < 3)
                          l6 = 0;
                      else
                      if(itemIndex + 3 > game.equipmentCount)
                          l6 = game.equipmentCount - 3;
                      else
                          l6 = itemIndex;
                  } else
                  if(itemIndex - 2 <= 0)
                      l6 = 0;
                  else
                      l6 = itemIndex - 2;
                  int k8 = 0;
                  if(itemIndex != game.equipmentCount - 1 && game.equipmentCount > 3)
                      GraphicsUtil.drawArrow(g, 0, 70, j4 + 7 + 3 * game.font.getGlyphHeight(), -1426063361);
                  if(itemIndex != 0 && game.equipmentCount > 3)
                      GraphicsUtil.drawArrow(g, 1, 70, j4 + 3, -1426063361);
                  for(int j6 = l6; j6 < (l6 + byte4 <= game.equipmentCount ? l6 + byte4 : game.equipmentCount); j6++) {
                      if(itemIndex == j6)
                          GraphicsUtil.fillBand(g, -1434431215, 0, j4 + 7 + k8 * game.font.getGlyphHeight(), byte6, game.font.getGlyphHeight() + 1);
                      g.setColor(-1426063361);
                      GameState.drawText(game.font, g, game.equipmentNames[j6][0], 3, j4 + 7 + k8 * game.font.getGlyphHeight(), -1426063361, 0);
                      GameState.drawText(game.font, g, "   ", 70, j4 + 7 + k8 * game.font.getGlyphHeight(), -1426063361, 0);
                      // Rows whose name is the same String object as one of the three slot names
                      // get an extra tag over the count column; the test is reference equality,
                      // not equals.
                      if(game.equipmentNames[j6][0] == game.slotNames[0] || game.equipmentNames[j6][0] == game.slotNames[1] || game.equipmentNames[j6][0] == game.slotNames[2])
                          GameState.drawText(game.font, g, "\u88DD\u5099\u4E2D", 70, j4 + 7 + k8 * game.font.getGlyphHeight(), -1426063361, 0);
                      k8++;
                  }

                  g.setColor(-1426063361);
                  int j8 = screenWidth - 120;
                  String as2[] = game.font.wrapText(game.equipmentNames[itemIndex][1], j8);
                  for(int k6 = 0; k6 < as2.length; k6++)
                      GameState.drawText(game.font, g, as2[k6], 118, j4 + 7 + k6 * game.font.getGlyphHeight(), -1426063361, 0);

              } else
              if(tabIndex == 2 && game.storyItemCount != 0) {
                  int l7 = 0;
                  byte byte7 = 3;
                  if(!scrollUp) {
                      if(game.storyItemCount < 3)
                          l7 = 0;
                      else
                      if(itemIndex + 3 > game.storyItemCount)
                          l7 = game.storyItemCount - 3;
                      else
                          l7 = itemIndex;
                  } else
                  if(itemIndex - 2 <= 0)
                      l7 = 0;
                  else
                      l7 = itemIndex - 2;
                  int k7 = 0;
                  for(int l8 = l7; l8 < (l7 + byte7 <= game.storyItemCount ? l7 + byte7 : game.storyItemCount); l8++) {
                      if(itemIndex == l8)
                          GraphicsUtil.fillBand(g, -1434431215, 0, j4 + 7 + k7 * game.font.getGlyphHeight(), 114, game.font.getGlyphHeight() + 1);
                      g.setColor(-1426063361);
                      GameState.drawText(game.font, g, game.storyItemNames[l8], 3, j4 + 7 + k7 * game.font.getGlyphHeight(), -1426063361, 0);
                      GameState.drawText(game.font, g, "   ", 70, j4 + 7 + k7 * game.font.getGlyphHeight(), -1426063361, 0);
                      GameState.drawText(game.font, g, (new StringBuffer()).append("").append(game.storyItemCounts[l8]).toString(), 90, j4 + 7 + k7 * game.font.getGlyphHeight(), -1426063361, 0);
                      k7++;
                  }

              }
          } else
          if(menuIndex == 2) {
              // Equipment summary: level and title image, then one icon row per slot showing
              // slotNames 0 to 2, rows lineStep + 10 apart; anchor 20 is TOP|LEFT in MIDP
              // Graphics.
              Graphics g = gc;
              game.font.measureText("\u6B66\u5668\uFF1A\u589C\u661F\u7384\u9435\u69CD");
              int lineStep = game.font.getGlyphHeight() + 3;
              int panelHeight = 9 * game.font.getGlyphHeight();
              int top = (screenHeight >> 1) - (panelHeight >> 1);
              // The panel is 155 wide from 77 left of centre, x 43 to 198 on the 240 area, and
              // nine glyph rows tall centred vertically.
              int left = screenWidth / 2 - 77;
              GraphicsUtil.drawBevelBox(g, left, top, 155, panelHeight, 2);
              left += 20;
              int portraitY = top + lineStep + 20;
              g.drawImage(game.titleImage, left - 30, portraitY - 60, 20);
              GameState.drawText(game.font, g, (new StringBuffer()).append("").append(hero.stats[0]).append("\u7D1A").toString(), left + 50, top + lineStep - 8, -1426063361, 9257772);
              int rowY = top + lineStep + lineStep + 10;
              g.drawImage(game.weaponIcon, left, rowY, 20);
              GameState.drawText(game.font, g, (new StringBuffer()).append("").append(game.slotNames[0]).toString(), left + 25, rowY, -1426063361, 9257772);
              rowY = rowY + lineStep + 10;
              g.drawImage(game.armorIcon, left, rowY, 20);
              GameState.drawText(game.font, g, (new StringBuffer()).append("").append(game.slotNames[1]).toString(), left + 25, rowY, -1426063361, 9257772);
              rowY = rowY + lineStep + 10;
              g.drawImage(game.accessoryIcon, left, rowY, 20);
              GameState.drawText(game.font, g, (new StringBuffer()).append("").append(game.slotNames[2]).toString(), left + 25, rowY, -1426063361, 9257772);
          } else
          if(menuIndex == 3)
              drawSkills(gc);
          else
          if(menuIndex == 4) {
              // Entry 4 shows only the caller's string s in a box around it; >> binds after - and
              // +, so each edge is half of the whole sum. Example: text width 60 gives left (240 -
              // 60 - 12) / 2 = 84 and right (240 + 60 + 20) / 2 = 160.
              String s1 = s;
              Graphics g1 = gc;
              drawBox(g1, screenWidth - game.font.measureText(s1) - 12 >> 1, screenHeight - game.font.getGlyphHeight() - 10 >> 1,
                      screenWidth + game.font.measureText(s1) + 20 >> 1, screenHeight + fontHeight + 10 >> 1, true);
              g1.setColor(titleColor);
              GameState.drawText(game.font, g1, s1, (screenWidth >> 1) - (game.font.measureText(s1) >> 1), screenHeight - fontHeight >> 1, -1426063361, 9257772);
          } else
          if(menuIndex == 5)
              subPanel.paint(gc);
          else
              if(menuIndex == 7) {
                  Graphics g2 = gc;
                  // Entry 7 draws nothing until its prompt is pending; the box is as wide as the
                  // whole prompt string, and the highlighted option is drawn in another colour
                  // with the other option placed right after it by measuring the text before it.
                  if(quitPending) {
                      int k3 = screenHeight / 2;
                      String s3 = "\u96E2\u958B\u904A\u6232?\u662F/\u5426 ";
                      int i8 = game.font.measureText(s3);
                      int j3 = screenWidth / 2 - i8 / 2;
                      g2.setColor(-1442840576);
                      g2.fillRect(j3 - 2, k3 - 2, i8, game.font.getGlyphHeight() + 5);
                      g2.setColor(-1428118227);
                      g2.fillRect(j3 - 2, k3 - 2, i8, borderWidth);
                      g2.fillRect(j3 - 2, k3 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                      g2.fillRect(j3 - 2, (k3 - 2) + game.font.getGlyphHeight() + 5, i8, borderWidth);
                      g2.fillRect((j3 - 2) + i8, k3 - 2, borderWidth, game.font.getGlyphHeight() + 5);
                      String s4 = "\u96E2\u958B\u904A\u6232?";
                      GameState.drawText(game.font, g2, s4, j3, k3, -1426063361, 9257772);
                      j3 += game.font.measureText(s4);
                      if(confirmYes) {
                          GameState.drawText(game.font, g2, "\u662F", j3, k3, -1426128896, 9257772);
                          GameState.drawText(game.font, g2, "/\u5426", j3 + game.font.measureText("\u662F"), k3, -1426063361, 9257772);
                      } else {
                          GameState.drawText(game.font, g2, "\u662F/", j3, k3, -1426063361, 9257772);
                          GameState.drawText(game.font, g2, "\u5426", j3 + game.font.measureText("\u662F/"), k3, -1426128896, 9257772);
                      }
                  }
              }
      }
      Graphics g3 = gc;
      // The use prompt is drawn above the item strip: with glyph height 12, hintHeight 42 puts it
      // at y 290 - 42 - 3 - 12 = 233. Its box is the prompt's measured width plus 10 wide,
      // starting at x 98.
      if(useConfirm) {
          int i1 = 10;
          int j1 = 3;
          int l3 = screenHeight - hintHeight;
          int j4 = l3 - j1 - game.font.getGlyphHeight();
          String s6 = "\u4F7F\u7528?\u662F/\u5426  ";
          int j6 = game.font.measureText(s6) + i1;
          int i3 = screenWidth / 2 - 20;
          g3.setColor(-1442840576);
          g3.fillRect(i3 - 2, j4 - 2, j6, game.font.getGlyphHeight() + 5);
          g3.setColor(-1428118227);
          g3.fillRect(i3 - 2, j4 - 2, j6, borderWidth);
          g3.fillRect(i3 - 2, j4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
          g3.fillRect(i3 - 2, (j4 - 2) + game.font.getGlyphHeight() + 5, j6, borderWidth);
          g3.fillRect((i3 - 2) + j6, j4 - 2, borderWidth, game.font.getGlyphHeight() + 5);
          g3.setColor(-1426063361);
          GameState.drawText(game.font, g3, "\u4F7F\u7528?", i3, j4, -1426063361, 9257772);
          if(confirmYes) {
              g3.setColor(-1426128896);
              GameState.drawText(game.font, g3, "\u662F", i3 + game.font.measureText("\u4F7F\u7528?"), j4, -1426128896, 9257772);
              g3.setColor(-1426063361);
              GameState.drawText(game.font, g3, "/\u5426", i3 + game.font.measureText("\u4F7F\u7528?\u662F"), j4, -1426063361, 9257772);
          } else {
              g3.setColor(-1426063361);
              GameState.drawText(game.font, g3, "\u662F/", i3 + game.font.measureText("\u4F7F\u7528?"), j4, -1426063361, 9257772);
              g3.setColor(-1426128896);
              GameState.drawText(game.font, g3, "\u5426", i3 + game.font.measureText("\u4F7F\u7528?\u662F/"), j4, -1426128896, 9257772);
          }
      }
      // Money is right-aligned 10 pixels from the edge at y 4 and drawn whenever the menu is
      // visible, whatever view is open.
      String s7 = (new StringBuffer()).append(hero.money).append("\u5169").toString();
      GameState.drawText(game.font, gc, s7, screenWidth - game.font.measureText(s7) - 10, 4, -1426063361, 9257772);
  }

  /**
   * Uses the same box as the equipment summary and lists hero.skillCount rows of skillNames[n][0]
   * and skillData[n][1], one glyph height apart, starting 20 below the level line.
   */
  private void drawSkills(Graphics graphics) {

      int j = 0;
      int k = 0;
      game.font.measureText("\u6B66\u5668\uFF1A\u589C\u661F\u7384\u9435\u69CD");
      int l = game.font.getGlyphHeight();
      int k1 = 9 * game.font.getGlyphHeight();
      int l1 = (screenHeight >> 1) - (k1 >> 1);
      int i2 = (screenWidth / 2) - 77;
      GraphicsUtil.drawBevelBox(graphics, i2, l1, 155, k1, 2);
      i2 += 20;
      int j3 = l1 + l;
      GameState.drawText(game.font, graphics, (new StringBuffer()).append("").append(hero.stats[0]).append("\u7D1A").toString(), i2 + 50, j3 - 8, -1426063361, 9257772);
      j3 += 20;
      graphics.drawImage(game.titleImage, i2 - 30, j3 - 60, 20);
      for(byte byte0 = 0; byte0 < hero.skillCount; byte0++) {
          String s3 = (new StringBuffer()).append(hero.skillNames[byte0][0]).append("\u3000 ").append(hero.skillData[byte0][1]).toString();
          GameState.drawText(game.font, graphics, s3, i2 + 8, j3, -1426063361, 9257772);
          j3 += l;
      }

  }

  /**
   * Stats panel for entries 0 and 1: the same 155-wide box as the other views but raised 15
   * pixels; the lines show stats[11], stats[2]/stats[1], stats[4]/stats[3], stats[9] and
   * stats[10].
   */
  private void drawStats(Graphics graphics) {

      int i = 9 * game.font.getGlyphHeight();
      int j = (screenHeight >> 1) - (i >> 1);
      String s = (new StringBuffer()).append("\u653B\u64CA\u529B\uFF1A").append(hero.stats[6]).toString();
      GameState.measureText(game.canvas.font, s);
      int k = screenWidth / 2 - 77;
      int j1 = game.font.getGlyphHeight();
      int k1 = j - 15;
      GraphicsUtil.drawBevelBox(graphics, k, k1, 155, i, 2);
      k += 10;
      int l = k1 + j1;
      GameState.drawText(game.font, graphics, (new StringBuffer()).append("").append(hero.stats[0]).append("\u7D1A").toString(), k + 50, l - 8, -1426063361, 9257772);
      l += 20;
      graphics.drawImage(game.titleImage, k - 20, l - 60, 20);

      // All lines share one left edge, centred on the width of the string built from stats[6]
      // measured with the canvas font, so the column shifts when that value's digit count changes.
      int j2 = screenWidth / 2 - GameState.measureText(game.canvas.font, s) / 2;
      int l2 = l;
      // the item screen shows no experience line
      if(menuIndex != 1) {
          String s3 = (new StringBuffer()).append("\u7D93\u9A57: ").append(hero.stats[11]).toString();
          GameState.drawText(game.font, graphics, s3, j2, l2, -1426063361, 9257772);
          // An extra 8-pixel gap follows the first line when it is shown.
          l2 += 8;
          l2 += j1;
      }
      String s4 = (new StringBuffer()).append("\u751F\u547D: ").append(hero.stats[2]).append("/").append(hero.stats[1]).toString();
      GameState.drawText(game.font, graphics, s4, j2, l2, -1426063361, 9257772);
      l2 += j1;
      String s5 = (new StringBuffer()).append("\u6CD5\u529B: ").append(hero.stats[4]).append("/").append(hero.stats[3]).toString();
      GameState.drawText(game.font, graphics, s5, j2, l2, -1426063361, 9257772);
      l2 += j1;
      String s6 = (new StringBuffer()).append("\u653B\u64CA\u529B\uFF1A").append(hero.stats[9]).toString();
      GameState.drawText(game.font, graphics, s6, j2, l2, -1426063361, 9257772);
      l2 += j1;
      String s7 = (new StringBuffer()).append("\u9632\u79A6\u529B\uFF1A").append(hero.stats[10]).toString();
      GameState.drawText(game.font, graphics, s7, j2, l2, -1426063361, 9257772);
  }

  /**
   * Must be called before initialize and before any key or paint call.
   */
  public final void setGame(GameState g) {

      game = g;
  }

}
