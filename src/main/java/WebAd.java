// A web ad (2: line) from the app's own server
public final class WebAd extends TextAd {
    public WebAd(String id) {
        super("2", id);
    }
}
