/*
 * Checks the chord keyboard through its pixels. One MIDlet serves the whole class, and each test
 * starts by putting the canvas back on screen. Tests then press game keys or commands and read the
 * marked keys back as text through Phone.keys and Phone.chord.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyboardTest {
    private static Phone phone;

    @BeforeClass
    public static void startApp() throws Exception {
        phone = Phone.start();
    }

    @Before
    public void freshKeyboard() throws Exception {
        // The MIDlet is shared, so each test first shows the canvas and lets queued events finish.
        phone.app.showCanvas();
        phone.settle();
    }

    @Test
    public void startShowsTwoOctavesWithCMajor() {
        // Twenty-four keys make two octaves; positions 0, 4 and 7 (C, E, G) are marked, and every
        // other key shows its own colour.
        assertEquals("*BWB*WB*BWBWWBWBWWBWBWBW", phone.keys());
    }

    @Test
    public void leftAndRightPickTheType() throws Exception {
        phone.press(Canvas.RIGHT);
        assertEquals("C D# G", phone.chord());
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.RIGHT);
        assertEquals("C E G B", phone.chord());
        // Showing the canvas again keeps the root on C: the LEFT that follows still yields a C
        // chord.
        phone.app.showCanvas();
        phone.press(Canvas.LEFT);
        assertEquals("C D# F#", phone.chord());
    }

    @Test
    public void upAndDownSwitchBetweenTheRows() throws Exception {
        // UP moves to the root row, where RIGHT steps from C to D and LEFT twice from D to B;
        // after DOWN, RIGHT changes only the type, from B D# F# to B D F#.
        phone.press(Canvas.UP);
        phone.press(Canvas.RIGHT);
        assertEquals("D F# A", phone.chord());
        phone.press(Canvas.LEFT);
        phone.press(Canvas.LEFT);
        assertEquals("B D# F#", phone.chord());
        phone.press(Canvas.DOWN);
        phone.press(Canvas.RIGHT);
        assertEquals("B D F#", phone.chord());
    }

    @Test
    public void helpShowsTheLegendAndExitReturns() throws Exception {
        phone.command("Help");
        String legend = ((TextBox) phone.current()).getString();
        assertTrue(legend, legend.startsWith("M - Major\nm - minor\n"));
        assertTrue(legend, legend.endsWith("Left/Right - Select Root/Type"));
        phone.command("Exit");
        assertTrue(phone.current() instanceof ChordKeyboardCanvas);
    }

    @Test
    public void aboutShowsTheTitleScreenUntilAGameKey() throws Exception {
        phone.command("About");
        assertTrue(phone.current() instanceof SplashCanvas);
        int[] size = new int[2];
        // The splash counts as drawn once full-screen mode is on and more than 100 pixels are
        // 0x00FFFF; its top-left pixel must then be black.
        Phone.waitFor(() -> phone.display().isFullScreenMode() && count(phone.screen(size), 0x00FFFF) > 100);
        assertEquals(0, phone.screen(size)[0]);
        phone.press(Canvas.FIRE);
        Phone.waitFor(() -> phone.current() instanceof ChordKeyboardCanvas);
    }

    private static int count(int[] rgb, int colour) {
        int n = 0;
        for (int pixel : rgb) {
            n += pixel == colour ? 1 : 0;
        }
        return n;
    }
}
