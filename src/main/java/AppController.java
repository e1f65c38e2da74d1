/*
 * Drives the exit-ad flow: start shows a persistent alert, and dismissing it builds the ad list
 * and starts a NetworkLoader thread. The user's choice on that list then ends in openLink or exit.
 * openLink, exit and showAdDetail rely on start having stored the MIDlet. state is static so
 * AdListScreen can read it when picking its labels.
 */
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
    /**
     * Static so the openLink thread reads the value stored by the last start call.
     */
    private static int softId = 0;

    // Shows an alert before the ads are loaded
    public final void start(MIDlet midlet, int softId, int softpositions) {
        this.midlet = midlet;
        AppController.softId = softId;
        state = 0;

        Alert alert = new Alert(alertTitles[state]);
        alert.setString(alertTexts[state]);
        // FOREVER keeps the alert up until a command fires; as its listener, this class receives
        // that command in commandAction.
        alert.setTimeout(Alert.FOREVER);
        alert.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(alert);
    }

    public final void showAdDetail(String network, String link, String text, Image img) {
        AdDetailScreen screen = new AdDetailScreen(this);
        AdDetailScreen.setAd(network, link, text, img);
        Display.getDisplay(midlet).setCurrent(screen);
    }

    public final void openLink(final String network, final String link, final String text) {
        // Logging and launching run on their own thread, off the thread that delivered the
        // command.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = "http://ads.example/ads/log.php";
                    String req = "?soft_id=" + softId + "&network=" + network + "&link=" + UrlEncoder.encode(link)
                        + "&text=" + UrlEncoder.encode(text);
                    NetworkLoader loader = new NetworkLoader();
                    loader.fetchText(url, req);  //returned result is ignored
                    System.out.println("PLATFORM REQUEST:" + link);
                    midlet.platformRequest(link);
                } catch (Exception e) {
                    System.out.println("Error launching browser");
                }
                // Reached whether or not the log request or platformRequest failed, so every click
                // ends the app.
                midlet.notifyDestroyed();
            }
        }).start();
    }

    public final void exit() {
        midlet.notifyDestroyed();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Any command on the alert, including its default dismiss, leads here; the list is built
        // before the loader starts so AdListScreen.instance exists when results arrive.
        AdListScreen alScreen = new AdListScreen(this);
        Display.getDisplay(midlet).setCurrent(alScreen);

        NetworkLoader networkLoader = new NetworkLoader();
        new Thread(networkLoader).start();
    }
}
