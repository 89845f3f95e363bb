package app.font;

import app.util.ResourceReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders text from a 1-bit glyph bitmap and caches each rendered string as an image, so repeated
 * draws of the same text and colors reuse one image.
 */
public final class BitmapFont {
	/**
	 * These five vectors are parallel: index k in each refers to the same cached rendering, so
	 * entries must always be added and removed together.
	 */
	private Vector cachedTexts, cachedWidths, glyphImages, cachedStyles, cachedModes;
	private int header, glyphHeight, glyphBytes, dataOffset;
	private String charset;
	private byte[] data, glyphBuffer;


	/**
	 * Creates a bitmap font with default settings and empty caches.
	 */
	public BitmapFont() {
		cachedTexts = new Vector();
		cachedWidths = new Vector();
		glyphImages = new Vector();
		cachedStyles = new Vector();
		cachedModes = new Vector();

		header = 0;
		glyphHeight = 16;
		// Two bytes per glyph row, so a 16-row glyph takes 32 bytes and can be at most 16 pixels
		// wide.
		glyphBytes = glyphHeight << 1;
		data = null;
		charset = null;
		dataOffset = 0;

		// Reused for every glyph copy in drawText, so it is sized once from glyphBytes.
		glyphBuffer = new byte[glyphBytes];
	}

	/**
	 * Splits a string into lines that fit within the maximum width.
	 *
	 * @param s the string to wrap
	 * @param maxWidth the maximum line width in pixels
	 * @return the wrapped lines
	 */
	public final String[] wrapText(String s, int maxWidth) {

		int currentWidth = 0;
		Vector lines = null;

		lines = new Vector();
		int n = 0;

		int len = s.length();
		int start = 0;
		int i = 0;

		// Each pass emits exactly one line. A '\n' ends the line and is dropped; otherwise the
		// line stops before the first character that pushes the width past maxWidth, and that
		// character starts the next line. An empty string yields one empty line.
		do {
			boolean lineBreak = false;
			currentWidth = 0;
			start = i;

			for (; i < len; i++) {
				if (s.charAt(i) == '\n') {
					i++;
					lineBreak = true;
					break;
				}

				// Widths come from measureText, so with glyph height 16 each character is 8 or 16
				// pixels.
				currentWidth += this.measureText("" + s.charAt(i));
				if (currentWidth > maxWidth) {
					break;
				}
			}

			n++;

			if (lineBreak) {
				// i has already moved past the '\n', so i - 1 leaves it out of the line.
				lines.addElement(s.substring(start, i - 1));
			} else {
				lines.addElement(s.substring(start, i));
			}

		} while (i < len);

		// n equals lines.size(), because every pass adds exactly one line.
		String[] wrapped = new String[n];
		lines.copyInto(wrapped);

		return wrapped;
	}

	/**
	 * Draws a cached text string or renders and caches it first.
	 *
	 * @param g the graphics context used for drawing
	 * @param s the string to render
	 * @param x the x coordinate for the anchor
	 * @param y the y coordinate for the anchor
	 * @param activeColor the text color
	 * @param outline whether to draw an outline
	 * @param outlineColor the outline color
	 * @return the rendered text width, or -1 if a reserved color was given
	 */
	public final int drawText(Graphics g, String s, int x, int y, int activeColor, boolean outline, int outlineColor) {

		int textIndex = 0;
		// 缓存搜索的起始位置，每次比较后前进一位
		int searchFrom = 0;

		// 0x2AFA0F is the background key that is turned transparent below. Text in that color
		// would vanish, so the call draws nothing and returns -1.
		if(activeColor==2816527||outlineColor==2816527){System.out.print("系统保留RPG 0x2AFA0F\n");return -1;}
		if (s.length() == 0) {
			return 0;
		}

		while (true) {
			// The same text can be cached under several color combinations. The start index moves
			// up by one each round until an entry with matching colors is found or indexOf returns
			// -1.
			textIndex = this.cachedTexts.indexOf(s, searchFrom++);

			if (textIndex == -1) {
				// 文本尚未被缓存
				Graphics gs = null;

				int textWidth = measureText(s);

				int imgWidth = 0;
				int imgHeight = 0;
				int ln;

				// 图片尺寸
				if (!outline) {
					imgWidth = textWidth;
					imgHeight = glyphHeight;
				} else {
					// An outline adds one pixel on every side, so the image grows by 2 in each
					// direction.
					imgHeight = glyphHeight + 2;
					imgWidth = textWidth + 2;
				}

				// 创建一个新图像，将文本绘制到其中，并将其加入缓存
				Image img = Image.createImage(imgWidth, imgHeight);
				gs = img.getGraphics();

				// 设置背景色（保留色 0x2AFA0F，稍后变为透明）
				gs.setColor(2816527);

				// 填充整个图像
				gs.fillRect(0, 0, imgWidth, imgHeight);

				// 当前文本位置
				int currentPos = 0;

				// 绘制字符
				for (int i = 0; i < s.length(); i++) {
					String ch = s.substring(i, i + 1);

					// The character's position in charset is its glyph index. Glyph k starts at
					// data[4 + k * 32], so index 3 reads bytes 100 to 131.
					int chAddress = charset.indexOf(ch);

					if (chAddress == -1) {
						currentPos += measureText(ch);
						continue;
					}

					// 如果第一个字符是字节顺序标记就减去一个偏移
					if (charset.charAt(0) == 0xFEFF) {
						// A leading BOM takes up charset index 0 but has no glyph, so every index
						// is shifted down by one.
						chAddress--;
					}

					// 获取字位
					System.arraycopy(data, dataOffset + (chAddress * glyphBytes), glyphBuffer, 0, glyphBytes);

					if (!outline) {
						// 像往常一样绘制
						drawGlyph(glyphBuffer, gs, glyphHeight, currentPos, 0,activeColor);
					} else {
						// 绘制字体的描（轮）廓
						ln = currentPos + 1;
						// The glyph is stamped in the outline color at the eight cells around
						// offset (1, 1), then in the text color at the center. This leaves a
						// one-pixel border. The advance must match measureText so the image width
						// fits.
						drawGlyph(glyphBuffer, gs, glyphHeight, ln - 1, 0, outlineColor);
						drawGlyph(glyphBuffer, gs, glyphHeight, ln - 1, 2, outlineColor);
						drawGlyph(glyphBuffer, gs, glyphHeight, ln - 1, 1,outlineColor);
						drawGlyph(glyphBuffer, gs, glyphHeight, ln, 0, outlineColor);
						drawGlyph(glyphBuffer, gs, glyphHeight, ln, 2, outlineColor);
						drawGlyph(glyphBuffer, gs, glyphHeight, ln + 1, 0, outlineColor);
						drawGlyph(glyphBuffer, gs, glyphHeight, ln + 1, 2, outlineColor);
						drawGlyph(glyphBuffer, gs, glyphHeight, ln + 1, 1,outlineColor);
						drawGlyph(glyphBuffer, gs, glyphHeight, ln, 1,activeColor);
					}

					// 前进到下一个字符
					if ((ch.charAt(0)) > 0 && (ch.charAt(0)) < 126) {
						//大小字符
						currentPos += glyphHeight / 2;
					} else {
						//大汉字符
						currentPos += glyphHeight;
					}
				}

				// 扫描像素，把接近背景色的像素变为透明
				int[] pixels = null;
				pixels = new int[imgWidth * imgHeight];
				img.getRGB(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

				for (ln = 0; ln < pixels.length; ln++) {
					// Both bounds are negative ints with alpha 0xFF, so the signed comparison
					// still orders them as ARGB values. Matching pixels have their alpha byte
					// cleared and become transparent in the RGB image.
					if (pixels[ln] <= 0xff2afa10 && pixels[ln] >= 0xff22ff11 && (pixels[ln] & 0xff00) >= 0xf000) {
						pixels[ln] = pixels[ln] & 0x00ffffff;
					}
				}

				// 创建图像
				Image fi = Image.createRGBImage(pixels, imgWidth, imgHeight, true);

				// 缓存图像
				cachedTexts.addElement(s);
				// Width and colors are stored as strings and parsed back on lookup. The mode is
				// outlineColor, or -1 without an outline, so plain and outlined renderings are
				// separate entries.
				String textWidthStr = "" + textWidth;
				cachedWidths.addElement(textWidthStr);
				glyphImages.addElement(fi);
				String styleStr = "" + activeColor;
				cachedStyles.addElement(styleStr);
				String modeStr = "" + (outline ? outlineColor : -1);
				cachedModes.addElement(modeStr);

				// 绘制图像
				g.drawImage(fi, x, y, Graphics.TOP | Graphics.LEFT);

				// 返回文本所占的像素宽度
				return textWidth;
			}
			else if ((Integer.parseInt((String) cachedStyles.elementAt(textIndex)) != activeColor)
					|| (Integer.parseInt((String) cachedModes.elementAt(textIndex)) != (outline ? outlineColor : -1))) {
				// Colors differ, so search again from the next start index.
				continue;
			} else 
			{

				// 图像已被缓存
				Image fi1 = (Image) glyphImages.elementAt(textIndex);

				// 获取文本所使用的像素宽度
				String widthPixels = (String) cachedWidths.elementAt(textIndex);
				int pixelsUsed = Integer.parseInt(widthPixels);

				// 现在绘制文本
				g.drawImage(fi1, x, y, Graphics.TOP | Graphics.LEFT);

				// 返回文本所使用的像素宽度
				widthPixels = null;
				return pixelsUsed;
			}
		}
	}

	/**
	 * Renders a glyph into the image buffer for the caret position.
	 *
	 * @param glyph the glyph bitmap data
	 * @param gs the image graphics context
	 * @param width the glyph height used for rendering
	 * @param caretPos the current text caret position
	 * @param edgeOffset the vertical outline offset
	 * @param color the text color
	 */
	private void drawGlyph(byte[] glyph, Graphics gs, int width, int caretPos, int edgeOffset,int color) {
		// Each glyph row is spanLimit bytes, most significant bit leftmost. With width 16,
		// spanLimit is 2 and row b uses bytes 2b and 2b + 1. The same value serves as both row
		// count and pixel width.
		gs.setColor(color);

		// 行跨度（需要使用 byte 类型字节数量来表示）
		// 字符图像的宽度
		int spanLimit = ((width - 1) / Byte.SIZE) + 1;

		// 根据需要迭代行
		for (int b = 0; b < width; ++b) {
			// 迭代列
			for (int byteIndex = 0; byteIndex < spanLimit; ++byteIndex) // 八位(byteIndex)一转
			{
				// 遍历一列中的每个像素
				for (int bit = 0; bit < Byte.SIZE; ++bit) {
					// 128 >> bit tests bit 7 first, so loop bit 0 is the leftmost pixel.
					int bits = 128 >> bit; // 用此变量从字节中获取位
					// 获取当前字节
					int byteToGet = b * spanLimit;

					int currentByte = glyph[byteToGet + byteIndex];
					// 判断当前字节中的某位是否被设置
					if ((currentByte & bits) != 0) {
						// 在此位被设置的位置绘制一个像素
						if (byteIndex == 0) // 第一个字节
						{
							// A zero-length line plots a single pixel. All three branches compute
							// the same x: caretPos + byteIndex * 8 + bit.
							gs.drawLine(caretPos + bit, edgeOffset + b, caretPos + bit, edgeOffset + b);

						} else // 第二个字节
						if (byteIndex == 1) {
							gs.drawLine(caretPos + Byte.SIZE + bit, edgeOffset + b, caretPos + Byte.SIZE + bit, edgeOffset + b); //从第八像素开始

						} else {
							// 这里假设前两个字节已由
							// if语句覆盖
							gs.drawLine(caretPos + (byteIndex << 3) + bit, edgeOffset + b, caretPos + (byteIndex << 3) + bit, edgeOffset + b);
						}
					}
				} // end iterate bit
			} // end iterate byte
		} // end iterate line
	}

	/**
	 * Clears all cached text and glyph data.
	 */
	public final void clear() {
		// The cache only grows during drawing; this is the only place that releases cached images.
		cachedTexts.removeAllElements();
		cachedWidths.removeAllElements();
		glyphImages.removeAllElements();
		cachedStyles.removeAllElements();
		cachedModes.removeAllElements();
	}

	/**
	 * 从资产加载位图字体。
	 * @param bitmap the bitmap font resource name
	 * @return 如果加载成功则返回 true，否则返回 false
	 */
	public final boolean load(String bitmap) {
		try {
			ResourceReader tfr = new ResourceReader();
			// The charset is read from the resource named bitmap + "i". If that read fails,
			// charset keeps its previous value, which is null on a new font.
			try {this.charset = tfr.readResource(bitmap + "i");}
			catch (Exception e) { }

			this.data = readStream(getClass().getResourceAsStream(bitmap));

			// 计算头数值
			this.header = (this.data[3] & 0xFF) << 24;
			this.header |= (this.data[2] & 0xFF) << 16;
			this.header |= (this.data[1] & 0xFF) << 8;
			this.header |= (this.data[0] & 0xFF);

			// 计算数据从索引4处开始（即位图头部尺寸为32位）
			this.dataOffset = 4;

			return true;
		} catch (IOException ie) {
			return false;
		}
	}

	/**
	 * Returns the glyph height used by the font.
	 *
	 * @return the glyph height in pixels
	 */
	public final int getGlyphHeight() {
		return this.glyphHeight;
	}

	/**
	 * Reads all bytes from a stream into a byte array.
	 *
	 * @param iStrm the input stream
	 * @return the byte array with the stream contents
	 * @throws IOException if reading fails
	 */
	private static byte[] readStream(InputStream iStrm) throws IOException {
		// The +1 leaves room even when available() reports 0. A full buffer grows by 4096 bytes
		// before the next read.
		byte[] retArray = new byte[iStrm.available() + 1];

		int numRead;
		int offset = 0;

		// 读取字节并将它们写入数组（如果需要，最后扩展数组）
		while ((numRead = iStrm.read(retArray, offset, retArray.length - offset)) != -1) {
			offset += numRead; // 更新位移
			// 如果缓冲区已满
			if (offset == retArray.length) {
				// 创建更大的数组
				final byte[] newRetArray = new byte[retArray.length + 4096];
				// 包括之前读取的所有字节
				System.arraycopy(retArray, 0, newRetArray, 0, offset);
				// 设置新数组
				retArray = newRetArray;
			}
		}

		// 为流返回修剪后的数组
		iStrm.close();
		// The result is trimmed to exactly the number of bytes read.
		final byte[] trimmedArray = new byte[offset];
		System.arraycopy(retArray, 0, trimmedArray, 0, offset);
		retArray = null;
		return trimmedArray;
	}

	/**
	 * Measures the width of a string using the bitmap font metrics.
	 *
	 * @param s the string to measure
	 * @return the string width in pixels
	 */
	public final int measureText(String s) {
		// Characters 1 to 125 count as half width (8 px at height 16); everything else counts as
		// full width. For example, "A中" measures 8 + 16 = 24. drawText advances by the same rule.
		int length = 0;
		String ch;
		for (int i = 0; i < s.length(); i++) {
			ch = s.substring(i, i + 1);
			if ((ch.charAt(0)) > 0 && (ch.charAt(0)) < 126) {
				//大小字符
				length += glyphHeight / 2;
			} else {
				//大汉字符
				length += glyphHeight;
			}
		}

		return length;
	}
}
