import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AppController implements CommandListener, AdCallback {
    private MIDlet midlet;
    public boolean hasAds = true;  // Indicates whether to show the Ad or the next screen
    static boolean running = true;
    public static int state = 0;
    private static int softId = 0;

    // Shows an alert before the ads are loaded
    public final void start2(Object object, int softId2, int softpositions) {
        midlet = (MIDlet) object;
        softId = 13;
        state = 0;

        Alert alert = new Alert(alertTitles[state]);
        alert.setString(alertTexts[state]);
        alert.setTimeout(-2);
        alert.setCommandListener(this);
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) midlet);
        display.setCurrent(alert);
    }

    public final void showAdDetail(String n, String l, String t, Image img) {
        AdDetailScreen ss = new AdDetailScreen(this);
        AdDetailScreen.setAd(n, l, t, img);
        Display.getDisplay((javax.microedition.midlet.MIDlet) midlet).setCurrent(ss);
    }

    public final void openLink(final String n, final String l, final String t) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = "http://ads.example/ads/log.php";
                    String req = "?soft_id=" + softId + "&network=" + n + "&link=" + UrlEncoder.encode(l)
                        + "&text=" + UrlEncoder.encode(t);
                    NetworkLoader loader = new NetworkLoader();
                    loader.fetchText(url, req);  //returned result is ignored
                    System.out.println("PLATFORM REQUEST:" + l);
                    midlet.platformRequest(l);
                } catch (Exception e) {
                    System.out.println("Error launching browser");
                }
                midlet.notifyDestroyed();
            }
        }).start();
    }

    public final void exit() {
        midlet.notifyDestroyed();
    }

    public final void commandAction(Command command, Displayable displayable) {
        AdListScreen alScreen = new AdListScreen(this);
        Display.getDisplay((javax.microedition.midlet.MIDlet) midlet).setCurrent(alScreen);

        NetworkLoader networkLoader = new NetworkLoader();
        new Thread(networkLoader).start();
    }
}
