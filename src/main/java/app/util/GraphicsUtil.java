package app.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers that draw fixed-size interface pieces.
 */
public final class GraphicsUtil {
	/**
	 * This method fills a band 114 pixels wide starting at x = 0.
	 *@param color the color of the band
	 *@param x not used
	 *@param y y co-ordinate for the starting point of the band.
	 *@param width not used
	 *@param height the height of the band.
	 */
	public static void fillBand(Graphics g, int color, int x, int y, int width, int height) {
		//set the color for the band
		g.setColor(color);
		//fill a rect 114 pixels wide
		g.fillRect(0, y, 114, height);
	}

	/**
	 * This method draws the diagonal stripes at the specified co-ordinate values.
	 *@param x x co-ordinate of the stripes
	 *@param y y co-ordinate of the stripes
	 *@param color the color of the stripes
	 */
	public static void drawStripes(Graphics g, int x, int y, int color) {
		//set the color for the stripes
		g.setColor(color);
		//initialize the counter
		int counter = 1;
		//iterate through x..15
		for (int linePos = 1 + x; linePos <= 15 + x; linePos++) {
			//draw a line to create a squat
			g.drawLine(linePos, 8 + y - (counter - 1) / 2, linePos + 15, 8 + 7 + y - (counter - 1) / 2);
			//increment the counter
			++counter;
		}
	}

	/**
	 * This method draws a translucent box with a border at the specified co-ordinate values.
	 * @param width the inner width of the box
	 * @param height the inner height of the box
	 * @param bevel the thickness of the border
	 */
	public static void drawBevelBox(Graphics g, int x, int y, int width, int height, int bevel) {
		// The border is added on both sides. Width 100 with bevel 3 gives 106.
		final int outerHeight = height + (bevel << 1);
		final int outerWidth = width + (bevel << 1);

		// translucent black background
		g.setColor(0xaa000000);
		g.fillRect(x, y, outerWidth, outerHeight);

		// all four edges share one color
		g.setColor(0xaae0a52d);
		// The four strips overlap at the corners and are drawn after the background, so the border
		// sits on top.
		g.fillRect(x, y, outerWidth, bevel);
		g.fillRect(x, y, bevel, outerHeight);
		g.fillRect(x, y + outerHeight - bevel, outerWidth, bevel);
		g.fillRect(x + outerWidth - bevel, y, bevel, outerHeight);
	}

	/**
	 * This method draws a fixed vertical gradient across 240 columns from the top of the screen.
	 * The parameters x, y, width and height are not used.
	 */
	public static void drawGradient(Graphics g, int x, int y, int width, int height) {
		// 290 steps make a single 1 by 290 column image, which is drawn at each x from 0 to 239.
		final int numSteps = 290;
		final int angle = 0;
		final int color1 = 0x4b5c6e;
		final int color2 = 0x0;

		final int[] colors;
		// The red, green, and blue components of a color are represented
		// as an array of three integers, call 'triple' in comments below
		int[] startTriple = splitRgb(color1);
		int[] endTriple = splitRgb(color2);

		//generate gradient table...
		if (numSteps >= 3) {
			// 'numSteps' is higher than two so generate a spectrum...
			colors = new int[numSteps];
			colors[0] = color1;
			colors[colors.length - 1] = color2;

			// the following code fills up all elements from the 'colors' array given above
			// that have an index between 1 and colors.length-2.  That is, it fills the whole
			// 'colors' array except for its first and last element, because those are already set.

			int divisor = colors.length - 2;

			int dRed = endTriple[0] - startTriple[0];

			int dGreen = endTriple[1] - startTriple[1];

			int dBlue = endTriple[2] - startTriple[2];

			for (int i = 1; i < colors.length - 1; i++) {
				// Linear interpolation over divisor 288. At i = 144, red is 75 + (-75 * 144) / 288
				// = 75 - 37 = 38, because the division truncates toward zero.
				int[] triple = new int[]{
						startTriple[0] + (dRed * i) / divisor,
						startTriple[1] + (dGreen * i) / divisor,
						startTriple[2] + (dBlue * i) / divisor
				};

				int colornum;

				if (triple.length == 3) {
					boolean inRange = true;
					for (int j = 0; j < 3; j++) {
						if (triple[j] < 0 || triple[j] > 255) {
							inRange = false;
							break;
						}
					}

					colornum = inRange ? (triple[0] << 16) | (triple[1] << 8) | triple[2] : 0xfffff;
				} else {
					colornum = 0xfffff;
				}
				colors[i] = colornum;
			}
		} else {
			//this is an error condition. do nothing if 'numSteps' is less than 3...
			colors = null;
		}

		// processAlpha is false, so every pixel is drawn opaque.
		Image gradient = Image.createRGBImage(colors, 1, colors.length, false);

		for (int i = 0; i < 240; i++) {
			g.drawImage(gradient, i, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * This method splits the color values into integer array of size 3 at the specificed integer value.
	 * @param rgb the single integer value for the colors RGB( red-green-blue) values.
	 *since each color can take 0 to 255 values, ranges to specifiy a color will be 0x0 to 0xffffff
	 **/
	private static int[] splitRgb(int rgb) {
		// 0x4b5c6e splits into {75, 92, 110}.
		return new int[]{
				(rgb >> 16) & 0xff,
				(rgb >> 8) & 0xff,
				(rgb) & 0xff
		};
	}

	/**
	 * The x argument is ignored; the arrow is always drawn at x 70. Direction 0 draws rows 5, 3, 1
	 * wide, top to bottom; direction 1 draws 1, 3, 5. Any other value draws nothing.
	 */
	public static void drawArrow(Graphics g, int direction, int x, int y, int color) {
		x = 70;
		g.setColor(color);
		if (direction == 0) // Direction == LOWER_RIGHT_ARROW
		{
			g.fillRect(x, y, 5, 1);
			g.fillRect(x + 1, y + 1, 3, 1);
			g.fillRect(x + 2, y + 2, 1, 1);
		} else if (direction == 1) // Direction == UPPER_RIGHT_ARROW
		{
			g.fillRect(x + 2, y, 1, 1);
			g.fillRect(x + 1, y + 1, 3, 1);
			g.fillRect(x, y + 2, 5, 1);
		}
	}
}
