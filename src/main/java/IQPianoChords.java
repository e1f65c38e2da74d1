/*
 * MIDlet entry point that switches the display between the chord canvas, a splash screen and the
 * help text, or hands control to AppController's exit-ad flow.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class IQPianoChords extends MIDlet {
    private Display display;
    private ChordKeyboardCanvas chordCanvas;
    private SplashCanvas splashCanvas;
    private HelpScreen helpScreen;

    public void startApp() {
        display = Display.getDisplay(this);
        showCanvas();
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    public void exit() {
        display = null;
        chordCanvas = null;
        notifyDestroyed();
        destroyApp(false);
    }

    /**
     * Drops the screen references so old screens can be collected before another is created.
     */
    public void doCleanup() {
        chordCanvas = null;
        splashCanvas = null;
        helpScreen = null;
    }

    public void showCanvas() {
        // A new canvas is built on every call and replaces the previous one.
        chordCanvas = new ChordKeyboardCanvas(this, display);
        display.setCurrent(chordCanvas);
        chordCanvas.layout();
    }

    public void showExitAlert() {
        AppController controller = new AppController();
        // 13 is the soft id AppController stores and later sends when logging ad clicks.
        controller.start(this, 13, 0);
    }

    public void showAboutScreen() {
        doCleanup();
        splashCanvas = new SplashCanvas(this);
        display.setCurrent(splashCanvas);
        splashCanvas.startSplash();
    }

    public void showHelpScreen() {
        doCleanup();
        helpScreen = new HelpScreen(this);
        display.setCurrent(helpScreen);
    }
}
