// A text ad (3: line) from the app's own server; WebAd and ImageAd ask it the same way under their own type
public class TextAd extends AdSource {
    private String adId = "";

    public TextAd(String id) {
        this("3", id);
    }

    /**
     * fetchAd is final, so subclasses differ only in the type given here.
     */
    protected TextAd(String type, String id) {
        super(type);
        adId = id;
    }

    public final void fetchAd() {
        String url = "http://ads.example/ads/get_ad.php";
        // Example: type "3" and id "5" give "?type=3&id=5".
        String req = "?type=" + network + "&id=" + adId;
        NetworkLoader loader = new NetworkLoader();
        super.setResponse(loader.fetchText(url, req));
    }
}
