/*
 * A read-only text box listing the chord abbreviations and navigation keys; any command returns to
 * a freshly built chord canvas through owner.showCanvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class HelpScreen extends TextBox implements CommandListener {

    public HelpScreen(IQPianoChords owner) {
        super("Help",
            "M - Major\nm - minor\n7 - Seventh\nM7 - Major Seventh\nm7 - minor Seventh\n"
            + "Au - Augmented\nDi - Diminished \nUp/Down - switch Root/Chord Type\nLeft/Right - Select Root/Type"
            , 1000, TextField.UNEDITABLE);
        this.owner = owner;
        // exitCommand is already set here because field initialisers run before the rest of the
        // constructor body.
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        owner.showCanvas();
    }

    private IQPianoChords owner;
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
}
