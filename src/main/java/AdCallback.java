// The texts of the screens shown on Exit, one entry for each AppController.state
public interface AdCallback {
    /**
     * Interface fields are static and final. Each array has one entry, so any AppController.state
     * other than 0 throws ArrayIndexOutOfBoundsException.
     */
    String[] alertTitles = { "Thank you" };
    String[] alertTexts = { "Thank you for using IQ Piano Chords!" };
    String[] titles = { "Acme Apps recommends" };
    String[] selectLabels = { "Open" };
    String[] moreLabels = { "Exit" };
    String[] primaryTexts = { "Looking for offers for you" };
    String[] secondaryTexts = { "Loading" };
    String[] messages = { "Loading" };
}
