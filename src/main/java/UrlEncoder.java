// Percent-encodes a value for a query string: CLDC has no URLEncoder
public final class UrlEncoder {
    private static final String HEX = "0123456789ABCDEF";

    public static String encode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Without UTF-8 support, the platform's default encoding supplies the bytes.
            bytes = s.getBytes();
        }
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < bytes.length; i++) {
            // Masking maps bytes to 0..255, so c >> 4 and c & 15 index HEX within 0..15; a space
            // (32) becomes "%20" and UTF-8 'é' becomes "%C3%A9".
            int c = bytes[i] & 0xff;
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || "-_.~".indexOf(c) >= 0) {
                b.append((char) c);
            } else {
                b.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
            }
        }
        return b.toString();
    }
}
