/*
 * Shows one ad as a form. The title and the two command labels come from AdCallback's arrays,
 * indexed by AppController.state when the screen is built. The static setAd then fills the most
 * recently built screen with the ad's image and text. Select passes that ad's network, link and
 * text to the controller's openLink, and the other command calls exit.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

// The screen of an image ad: its image and text, with the commands of AdListScreen
public final class AdDetailScreen extends Form implements CommandListener, AdCallback {
    private Command selectCommand;
    private Command moreCommand;
    private AppController controller;

    // The ad shown
    private String link = "";
    private String text = "";
    private String network = "";

    /**
     * Set by each constructor call, so setAd always writes into the latest screen; the constructor
     * must run before setAd, because setAd reads this field without checking it.
     */
    private static AdDetailScreen instance;

    public AdDetailScreen(AppController controller) {
        super(titles[AppController.state]);
        AdDetailScreen.instance = this;

        this.controller = controller;
        selectCommand = new Command(selectLabels[AppController.state], Command.OK, 1);
        moreCommand = new Command(moreLabels[AppController.state], Command.EXIT, 2);
        addCommand(selectCommand);
        addCommand(moreCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == selectCommand) {
            controller.openLink(network, link, text);
        } else if(command == moreCommand) {
            controller.exit();
        }
    }

    /**
     * Items are appended, never replaced, so a second call would show both ads' items; a null
     * image leaves the text as the only item.
     */
    public static void setAd(String network, String link, String text, Image img) {
        AdDetailScreen s = AdDetailScreen.instance;
        s.network = network;
        s.link = link;
        s.text = text;
        if(img != null) {
            s.append(img);
        }
        s.append(text);
    }
}
