/*
 * Shows an animated loading screen while other work runs. The constructor starts a thread that
 * loops forever. After show() makes this canvas current and sets animating, the thread requests a
 * repaint about every 80 ms, and each paint draws the next of six text frames. finish() clears the
 * flag and passes control back to the GameCanvas through showCanvas().
 */
package system;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoadingCanvas extends Canvas implements Runnable{
	private int xOffset;			// 文字x偏移
	private GameCanvas listener;	// 監聽
	private Display display;		// 顯示屏
	private MIDlet midlet = null;	// MIDlet
	private boolean animating;		// 動畫中
	private int frame;				// 第幾幀
	private Thread thread;			// 線程

	/**
	 * 構造
	 * @param midlet MIDlet
	 * @param gameCanvas 監聽
	 */
	public LoadingCanvas(MIDlet midlet, GameCanvas gameCanvas) {
		display = null;		// 置空
		thread = null;		// 置空
		// Text starts at x = 120 + (-45) = 75.
		xOffset = -45;		// 文字x偏移
		frame = 1;			// 第一幀
		// 賦值
		this.listener = gameCanvas;
		this.midlet = midlet;
		display = Display.getDisplay(midlet);	// 獲取屏幕
		thread = new Thread(this);		// 建立線程
		thread.start();					// 啟動線程
	}

	public final void show() {	// 顯示
		display.setCurrent(this);	// 設為當前畫面
		// Restarting at frame 1 makes each showing begin with the shortest text.
		frame = 1;		// 第1幀
		animating= true;// 動畫開始
	}
	
	public final void finish() {// 完成
		// Clearing the flag first lets the thread's repaint loop exit.
		animating= false;		// 動畫結束
		listener.showCanvas();	// 顯示Canvas
	}
	
	public final void paint(Graphics g) {// 畫面
		g.setColor(0, 0, 0);						// 全部畫黑
		// Fills a fixed 240x290 area, whatever the real canvas size.
		g.fillRect(0, 0, 240, 290);
		g.setColor(255, 255, 255);					// 白色
		// 繪製字符
		if(frame == 1) g.drawString("\u8b80\u53d6\u4e2d.", 120 + xOffset, 145, Graphics.TOP | Graphics.LEFT);
		else if(frame == 2) g.drawString("\u8b80\u53d6\u4e2d..", 120 + xOffset, 145, Graphics.TOP | Graphics.LEFT);
		else if(frame == 3) g.drawString("\u8b80\u53d6\u4e2d...", 120 + xOffset, 145, Graphics.TOP | Graphics.LEFT);
		else if(frame == 4) g.drawString("\u8b80\u53d6\u4e2d... .", 120 + xOffset, 145, Graphics.TOP | Graphics.LEFT);
		else if(frame == 5) g.drawString("\u8b80\u53d6\u4e2d... ..", 120 + xOffset, 145, Graphics.TOP | Graphics.LEFT);
		else if(frame == 6) {
			g.drawString("\u8b80\u53d6\u4e2d... ...", 120 + xOffset, 145, Graphics.TOP | Graphics.LEFT);
			// Set to 0 so the increment below wraps the cycle back to frame 1.
			frame = 0;
		}
		frame++;// 幀+1
	}
	
	public final void run() {// 線程運行
		for (;;) {	// 循環
			// While idle, the thread checks the flag every 500 ms.
			if (!this.animating) {// 當線程沒動畫執行時
				try {
					Thread.sleep(500L);
				} catch (InterruptedException interruptedexception) {
				}
			}
			while (this.animating) {
				repaint();
				try {
					Thread.sleep(80L);
				} catch (InterruptedException interruptedexception1) {
				}
			}
		}
	}
}
