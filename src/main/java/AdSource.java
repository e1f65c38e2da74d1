// One ad network: fetchAd() asks it for an ad and hands its answer to setResponse()
public abstract class AdSource {
    public String network;
    public boolean available = false;
    public boolean hasImage = false;
    public String link = "";
    public String text = "";
    public String imageUrl = "";
    public String clickUrl = "N/A";
    public String imageLink = "";
    public String imageText = "";

    public AdSource(String network) {
        this.network = network;
    }

    public abstract void fetchAd();

    // answer: "link:URL;text:TEXT;", with "image:URL;" for an image ad and "click:URL;" for its beacon
    public void setResponse(String response) {
        int start = 0;
        int end = response.indexOf(";");
        while(end != -1) {
            String pair = response.substring(start, end);
            int p = pair.indexOf(":");
            if(p > 0) {
                String key = pair.substring(0, p);
                String value = pair.substring(p + 1);
                if(key.equals("link")) {
                    link = value;
                } else if(key.equals("text")) {
                    text = value;
                } else if(key.equals("image")) {
                    imageUrl = value;
                } else if(key.equals("click")) {
                    clickUrl = value;
                }
            }
            start = end + 1;
            end = response.indexOf(";", start);
        }
        // An ad counts only with both a link and a text; fields are not cleared first, so a key
        // missing from this answer keeps its earlier value.
        available = link.length() > 0 && text.length() > 0;
        hasImage = imageUrl.length() > 0;
        imageLink = link;
        imageText = text;
    }
}
