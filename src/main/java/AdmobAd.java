/**
 * Posts the publisher id as a form to the AdMob endpoint and passes the raw reply, or "N/A" on
 * failure, to AdSource.setResponse; the source is tagged with type "1".
 */
public final class AdmobAd extends AdSource {
    private String publisherId = "";

    public AdmobAd(String pId) {
        super("1");      // AdMob type
        publisherId = pId;
        System.out.println("ADMOB: " + "PublisherID:<" + publisherId + ">");
    }

    public final void fetchAd() {
        String url = "http://r.admob.com/ad_source.php";
        String req = "&rt=0&s=" + publisherId + "&i=" + "\"\"";
        NetworkLoader loader = new NetworkLoader();
        String res = loader.postForm(url, req);

        super.setResponse(res);
    }
}
