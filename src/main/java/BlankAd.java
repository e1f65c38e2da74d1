// The backfill entry (0: line) that ends every ad list: it needs no network and is always there
public final class BlankAd extends AdSource {
    public BlankAd(byte type) {
        super(String.valueOf(type));
    }

    public final void fetchAd() {
        text = "No offers today. Thank you for playing!";
        available = true;
    }
}
