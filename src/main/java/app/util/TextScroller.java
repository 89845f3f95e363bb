package app.util;

import gamedata.GameState;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows pages of wrapped text, revealing one character of the current line per render call. When a
 * page is complete it stays on screen for about 60 frames, then the next page follows.
 */
public final class TextScroller {
	private int linesShown, spare, originX, originY, charDelay, pageIndex, textColor, shadowColor, pageCount;
	private int[] pageDelays;
	private int[][] pageStyles;
	private String[] pageTexts;
	private Vector[] pages;
	private GameState game;
	private boolean finished = false, running;
	/**
	 * The page arrays are fixed at this size and addPage does not grow them, so at most 10 pages
	 * can be added.
	 */
	private int capacity = 10;
	private int charIndex = 0, lineWidth = 0;
	private int pauseTicks = 0;

	public TextScroller() {
		this.pageIndex = 0;
		this.pageCount = 0;
		this.linesShown = 0;
		this.spare = 0;
		this.charDelay = 0;
		this.charIndex = 0;
		this.lineWidth = 0;
		this.pauseTicks = 0; // 延时

		this.pageTexts = new String[this.capacity];
		this.pageDelays = new int[this.capacity];
		this.pages = new Vector[this.capacity];
		this.pageStyles = new int[this.capacity][];
		this.pageCount = 0;
	}

	/**
	 * Starts displaying text pages.
	 */
	public final void start() {
		// render draws nothing until this is called; reset clears it again.
		this.running = true;
	}

	/**
	 * Indicates whether paging has reached the last page.
	 *
	 * @return true if scrolling has finished; false otherwise
	 */
	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Advances to the next page.
	 */
	public final void nextPage() {
		// pageIndex can reach pageCount, which render then treats as finished.
		if (this.pageIndex < this.pageCount) {
			++this.pageIndex;
			this.linesShown = 0;
			this.pauseTicks = 0;
			this.charIndex = 0;
			this.lineWidth = 0;
		}
	}

	/**
	 * Renders the current page and advances the pause counter.
	 *
	 * @param g the graphics context used for drawing
	 */
	public final void render(Graphics g) {
		// 如果已关闭则返回
		if (!this.running) {
			return;
		}

		// 如果已经到最后一页则返回
		if (this.pageIndex >= this.pageCount) {
			// finished is only set here, so isFinished stays false until render is called past the
			// last page.
			this.finished = true;
			return;
		}
		// Position and colors are reloaded per page because addPage leaves the shared fields
		// holding the last page's values.
		this.originX = this.pageStyles[this.pageIndex][0];
		this.originY = this.pageStyles[this.pageIndex][1];
		this.textColor = this.pageStyles[this.pageIndex][2];
		this.shadowColor = this.pageStyles[this.pageIndex][3];

		// 检查行是否太多
		if (this.linesShown == pages[this.pageIndex].size()) // 如果当前行绘制完成，直接绘制所有行
		{
			// Every line is revealed: the whole page is redrawn each frame until the pause count
			// reaches 60, then the next page starts.
			for (int i = 0; i < linesShown; ++i) {
				GameState.drawText(game.font, g, (String) pages[this.pageIndex].elementAt(i), this.originX,
						this.originY + (i * this.game.font.getGlyphHeight()), this.textColor, this.shadowColor);
			}
			if (this.pauseTicks == 60) // 完成，60帧后翻页
			{
				++this.pageIndex;
				this.linesShown = 0;
				this.pauseTicks = 0;
				return;
			}
			++this.pauseTicks;

			return;
		}

		// 绘制已完成的行
		for (int l = 0; l < this.linesShown; ++l) {
			if (this.linesShown == pages[this.pageIndex].size()) {
				if (this.pauseTicks == 40) // 当绘制完成时，通过读秒进入下一页
				{
					++this.pageIndex;
					this.linesShown = 0;
					this.pauseTicks = 0;
					return;
				}
				++this.pauseTicks;

				return;
			}
			GameState.drawText(game.font, g, (String) pages[this.pageIndex].elementAt(l), this.originX,
					this.originY + (l * this.game.font.getGlyphHeight()), this.textColor, this.shadowColor);
		}

		// The line being revealed is drawn through a clip as wide as the characters shown so far.
		drawText(g, (String) pages[this.pageIndex].elementAt(this.linesShown), this.originX,
				this.originY + (this.linesShown * this.game.font.getGlyphHeight()), this.textColor, this.shadowColor);
	}

	/**
	 * Draws the current line clipped to the characters revealed so far and reveals one more character.
	 *
	 * @param g the graphics context used for drawing
	 * @param text the full line of text
	 * @param x the text start x coordinate
	 * @param y the text y position
	 * @param activeColor the text color
	 * @param outlineColor the outline color
	 */
	private void drawText(Graphics g, String text, int x, int y, int activeColor, int outlineColor) {
		// 存储关键状态等
		final int g_clip_x = g.getClipX();
		// The caller's clip is saved because the partial line is drawn through a narrowed clip and
		// must be restored afterwards.
		final int g_clip_y = g.getClipY();
		final int g_clip_height = g.getClipHeight();
		final int g_clip_width = g.getClipWidth();

		// 上色
		g.setColor(128, 128, 0x79);

		// 延迟计数不为零时只递增计数
		if (this.charDelay != 0) {
			this.charDelay++;
		} else {
			this.charDelay = 0;
			// An empty line counts as shown at once, without touching charIndex.
			if (text.length() <= 0) {
				++this.linesShown;
				return;
			}

			// 获取当前要显示的字符
			char ch = text.charAt(this.charIndex);
			// 添加它的宽度
			this.lineWidth += this.game.font.measureText("" + ch);
			// lineWidth grows by each revealed character. "Hi" is 16 px wide after two frames at
			// glyph height 16.
			this.charIndex++;
		}

		// 设置剪辑（剪裁）
		g.setClip(x, y, this.lineWidth, this.game.font.getGlyphHeight());
		// 实体行
		GameState.drawText(this.game.font, g, text, x, y, this.textColor, this.shadowColor);

		// 恢复状态等
		g.setClip(g_clip_x, g_clip_y, g_clip_width, g_clip_height);

		// 如果行中的最后一个字符已显示，则前进到下一行
		if (this.charIndex == text.length()) {
			// 重置
			this.lineWidth = 0;
			this.charDelay = 0;
			this.charIndex = 0;
			++this.linesShown;
		}
	}

	/**
	 * Resets text scrolling back to the first page.
	 */
	public final void reset() {
		// Pages and pauseTicks are kept, so the same pages replay after start is called again.
		this.pageIndex = 0;
		charDelay = 0;
		linesShown = 0;
		lineWidth = 0;
		charIndex = 0;
		this.finished = false;
		this.running = false;
	}

	/**
	 * Adds another page to the pager.
	 *
	 * @param font the font (not used)
	 * @param x the page start x coordinate
	 * @param y the page start y coordinate
	 * @param activeColor the text color
	 * @param outlineColor the outline color
	 * @param pageText the full page text
	 * @param lineBreak half of the maximum line width in pixels
	 */
	public final void addPage(Font font, int x, int y, int activeColor, int outlineColor, String pageText, int lineBreak) {
		this.originX = x;
		this.originY = y;

		this.pageTexts[this.pageCount] = pageText;
		this.pageDelays[this.pageCount] = lineBreak;
		this.pageStyles[this.pageCount] = new int[] {x, y, activeColor, outlineColor};
		this.textColor = activeColor;
		this.shadowColor = outlineColor;

		// setGame must be called first, because wrapping measures with game.font. The lineBreak
		// value is doubled: 100 wraps at 200 px.
		pages[this.pageCount] = wrapPage(pageText, lineBreak << 1);
		++this.pageCount;
	}

	/**
	 * Wraps page text into lines that fit the configured maximum width.
	 *
	 * @param text the full page text
	 * @param maxWidth the maximum line width in pixels
	 * @return the wrapped lines
	 */
	private Vector wrapPage(String text, int maxWidth) {
		// 待返回的行
		Vector lines = new Vector(0, 1); // 增量=1

		// 它们内部的位置
		int start = 0; // 开始位置索引

		// 字符宽度的累加和
		int sum = 0; // 累加像素宽度

		// 遍历字符
		for (int i = 0; i < text.length(); ++i) {
			// A line ends before the character whose running sum reaches maxWidth (>=). i -= 1
			// makes that character start the next line.
			final char ch = text.charAt(i);

			// 向累加器增加字符的宽度
			sum += this.game.font.measureText("" + ch);

			// 处理线断裂控制字符
			if (ch == '\n') {
				// 添加换行符前的行
				lines.addElement(text.substring(start, i));

				// 开始新行
				start = Math.min(i + 1, text.length() - 1);

				// 重置累加器
				sum = 0;
			} // 检查超出maxWidth的值
			else if (sum >= maxWidth) {
				// 添加直到maxWidth之前的行
				lines.addElement(text.substring(start, i));

				// 重置循环变量以对下一个字符重复循环（用i-1）
				i -= 1;
				// 开始新行
				start = Math.min(i + 1, text.length() - 1);

				// 重置累加器
				sum = 0;
			}
		}

		// 添加剩余的行（如果有）
		if (start < text.length()) {
			// Text left after the last break becomes the final line. Empty text gives no lines.
			lines.addElement(text.substring(start));
		}

		// 返回行
		return lines;
	}

	/**
	 * Sets the game state whose font is used by the scroller.
	 *
	 * @param game the game state providing the font
	 */
	public final void setGame(GameState game) {
		this.game = game;
	}
}
