/*
 * Shows a full-screen title card on a background thread until any key is held, then hands over to
 * the main canvas. startSplash sets up the screen metrics and starts run. Each pass of run
 * repaints the card, polls the key state and sleeps 100 ms. The first non-zero poll calls
 * showCanvas, stops the loop and drops its references.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas implements Runnable {
	private boolean running = false;
	private Graphics graphics;
	private static Font titleFont;
	private int lineHeight;
	private int baselineY;
	private static int screenWidth;
	private static int screenHeight;
	private static int centerX;
	private static int textAnchor;
	private IQPianoChords chordApp;
	private int keyStates;

	public SplashCanvas(IQPianoChords chordApp) {
		// Passing true suppresses key events, so keys are seen only by polling getKeyStates in
		// run.
		super(true);
		keyStates = getKeyStates();
		this.chordApp = chordApp;
		titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
	}

	public final void startSplash() {
		running = true;
		setFullScreenMode(true);
		graphics = getGraphics();
		lineHeight = titleFont.getHeight();
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;
		textAnchor = Graphics.HCENTER | Graphics.BASELINE;
		Thread thread = new Thread(this);
		thread.start();
	}

	public final void run() {

		while (running) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0x00FFFF);
			graphics.setFont(titleFont);
			int lines = 6;
			int area = lines * lineHeight;
			// Centres a six-line block and puts the first baseline one line into it; with height
			// 320 and 16-pixel lines, that is (320 - 96) / 2 + 16 = 128.
			baselineY = ((screenHeight - area) / 2) + lineHeight;
			graphics.drawString("IQ Piano Chords", centerX, baselineY,
					textAnchor);
			baselineY += lineHeight;
			graphics.drawString("1.0", centerX, baselineY, textAnchor);
			baselineY += lineHeight;
			graphics.drawString("English", centerX, baselineY, textAnchor);
			baselineY += lineHeight;
			graphics.drawString("Acme Apps", centerX, baselineY, textAnchor);
			baselineY += lineHeight;
			graphics.drawString("www.acme-apps.example", centerX, baselineY,
					textAnchor);
			flushGraphics();
			keyStates = getKeyStates();
			if (keyStates != 0) {
				chordApp.showCanvas();
				running = false;
				chordApp = null;
				graphics = null;
				titleFont = null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
