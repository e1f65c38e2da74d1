/*
 * Shows a list that starts with two placeholder entries and, once the network thread delivers an
 * ad, swaps in the ad text and its commands. The constructor stores itself in a static instance so
 * the static show and showAd methods, called from NetworkLoader, can reach it. Those methods
 * therefore need a screen to have been built first. Every label comes from arrays indexed by the
 * controller's state, which is copied here at construction.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class AdListScreen extends List implements CommandListener, AdCallback {
    private Command selectCommand;
    private Command moreCommand;
    private AppController controller;
    int state;

    // Dynamic ad properties
    private String link = "";
    private String text = "";
    private String network = "";

    private static AdListScreen instance;

    public AdListScreen(AppController controller) {
        super(titles[AppController.state], Choice.IMPLICIT);
        AdListScreen.instance = this;

        this.controller = controller;
        state = AppController.state;
        selectCommand = new Command(selectLabels[state], Command.OK, 1);
        moreCommand = new Command(moreLabels[state], Command.EXIT, 2);

        append(primaryTexts[state], null);
        append(secondaryTexts[state], null);
        setCommandListener(this);
        setFitPolicy(Choice.TEXT_WRAP_ON);

        new LoadingAnimator(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == selectCommand) {
            // hasAds chooses between following the ad and quitting at once; both branches end the
            // MIDlet, openLink doing so after its request.
            if(controller.hasAds) {
                controller.openLink(network, link, text);
            } else {
                controller.exit();
            }
        } else if(command == moreCommand) {
            controller.exit();
        }
    }

    public static void show(String network, String link, String text) {
        AdListScreen s = AdListScreen.instance;
        s.deleteAll();    //remove the placeholder entries
        s.link = link;
        s.text = text;
        s.network = network;
        s.append(text, null);
        // Commands are attached only here, so the placeholder list offers neither action until an
        // ad text arrives.
        s.setSelectCommand(s.selectCommand);
        s.addCommand(s.moreCommand);
    }

    public static void showAd(String network, String link, String text, Image img) {
        // Image ads bypass this list and go to a separate detail screen built by the controller.
        instance.controller.showAdDetail(network, link, text, img);
    }
}
