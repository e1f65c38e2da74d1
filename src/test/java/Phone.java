/*
 * Wraps one emulated run of the MIDlet. start launches it headless in this JVM and waits for its
 * keyboard canvas. settle uses callSerially to wait out queued events, and press and command
 * inject input and then settle, so the assertions that follow see the handled result. screen
 * paints the current GameCanvas into an image, which keys and chord sample at fixed points to read
 * the keyboard back as text.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

// Runs IQPianoChords in MicroEmulator's headless device and works its keys and commands as a user would
final class Phone {
    private static final String[] NOTES = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

    IQPianoChords app;

    // a phone starts each run of the MIDlet with fresh statics
    static Phone start() throws Exception {
        AppController.running = true;
        // The MIDlet current before launch is kept, so the wait below can tell the new instance
        // from one left by an earlier test.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--appclassloader", "system", "IQPianoChords" });
        Phone phone = new Phone();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof IQPianoChords && MIDletBridge.getCurrentMIDlet() != before);
        phone.app = (IQPianoChords) MIDletBridge.getCurrentMIDlet();
        // start returns only once the keyboard canvas is current and the events queued so far have
        // run.
        waitFor(() -> phone.current() instanceof ChordKeyboardCanvas);
        phone.settle();
        return phone;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 50 ms for up to 15 s; a condition that throws ends the wait at once with its
        // exception.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    boolean ended() {
        // Any other current MIDlet, including none, counts as ended.
        return MIDletBridge.getCurrentMIDlet() != app;
    }

    // waits until the events queued so far have been handled
    void settle() throws Exception {
        // An ended app returns at once, and the wait below also stops if the app ends before the
        // callback runs.
        if (ended()) {
            return;
        }
        boolean[] done = new boolean[1];
        // callSerially runs its callback after the events already queued, so a true flag means
        // they have been handled.
        Display.getDisplay(app).callSerially(() -> done[0] = true);
        waitFor(() -> done[0] || ended());
    }

    // a press is handled while the key is still down, as under a finger
    void press(int gameAction) throws Exception {
        // The emulated device's input method maps the game action to that device's key code.
        int keyCode = DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        settle();
        display.keyReleased(keyCode);
        settle();
    }

    void command(String label) throws Exception {
        // The screen is captured before the loop, so the command is sent with the screen that
        // carried it; only the first command with a matching label fires.
        Displayable screen = current();
        for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command c = ((CommandUI) e.nextElement()).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, screen);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    // the screen as the phone shows it, as 0xRRGGBB pixels
    int[] screen(int[] size) {
        GameCanvas canvas = (GameCanvas) current();
        size[0] = canvas.getWidth();
        size[1] = canvas.getHeight();
        // getRGB yields ARGB, and the mask drops alpha so pixels compare as 0xRRGGBB: opaque white
        // 0xFFFFFFFF becomes 0xFFFFFF.
        Image image = Image.createImage(size[0], size[1]);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[size[0] * size[1]];
        image.getRGB(rgb, 0, size[0], 0, 0, size[0], size[1]);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    // the keyboard's 24 keys left to right: W white, B black, * marked
    String keys() {
        int[] size = new int[2];
        int[] rgb = screen(size);
        // Fourteen white keys span the width: on a 240-pixel canvas each is 17 wide. Black keys
        // are sampled at the left edge of the next white key (C# at x = 17), a third of the way
        // down the upper half. White keys are sampled mid-key, 4 pixels above the half line (D at
        // x = 25).
        int whiteWidth = size[0] / 14;
        int halfHeight = size[1] / 2;
        StringBuffer keys = new StringBuffer();
        int white = 0;
        for (int i = 0; i < 24; i++) {
            // Sharps have two-character names, so positions 1, 3, 6, 8 and 10 of each octave are
            // black.
            boolean black = NOTES[i % 12].length() == 2;
            int x = black ? white * whiteWidth : white * whiteWidth + whiteWidth / 2;
            int y = black ? halfHeight / 3 : halfHeight - 4;
            int pixel = rgb[y * size[0] + x];
            // Any colour other than 0x00FFFF, white or black reads as '?'.
            keys.append(pixel == 0x00FFFF ? '*' : pixel == 0xFFFFFF ? 'W' : pixel == 0 ? 'B' : '?');
            if (!black) {
                white++;
            }
        }
        return keys.toString();
    }

    // the marked keys' names
    String chord() {
        String keys = keys();
        StringBuffer chord = new StringBuffer();
        for (int i = 0; i < keys.length(); i++) {
            if (keys.charAt(i) == '*') {
                // Names carry no octave, so marks at 0, 4 and 7 give "C E G", and a C marked in
                // both octaves would appear twice.
                chord.append(chord.length() > 0 ? " " : "").append(NOTES[i % 12]);
            }
        }
        return chord.toString();
    }
}
