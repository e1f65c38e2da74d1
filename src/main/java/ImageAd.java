// An image ad (4: line) from the app's own server
public final class ImageAd extends TextAd {
    public ImageAd(String id) {
        super("4", id);
    }
}
