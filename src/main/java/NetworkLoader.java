/*
 * Fetches this app's list of ad networks, builds an AdSource for each, and shows the first that
 * yields an ad. run is the thread body: fetchText gets a ';'-separated list, and parseAdLine turns
 * each "type:id" entry into a source in adSources. A blank source is appended last, and showAds
 * then fetches the sources in order and passes the winner to AdListScreen. fetchText and postForm
 * are also called directly by AppController and AdmobAd; both keep their connection in the shared
 * http field.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class NetworkLoader implements Runnable, AdCallback {
    private HttpConnection http = null;
    /**
     * Sources in parse order; numAds is the index of the last filled slot, -1 while empty, so the
     * count is numAds + 1 and the array holds ten.
     */
    private AdSource[] adSources;
    private int numAds;

    public NetworkLoader() {
        adSources = new AdSource[10];
        numAds = -1;
    }

    /**
     * Sends a GET to baseUrl with params appended as-is, so params must carry its own leading '?'.
     * Returns the body on HTTP 200, "Error:" plus the code otherwise, and "" if an exception
     * occurs.
     */
    public final String fetchText(String baseUrl, String params) {
        InputStream is = null;
        String txt = "";
        try {
            String url = baseUrl + params;
            http = (HttpConnection) Connector.open(url, Connector.WRITE);
            http.setRequestMethod( "GET" );
            http.setRequestProperty( "User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0" );
            int respCode = http.getResponseCode();
            System.out.println( "RESP CODE : " + respCode );
            if(respCode==HttpConnection.HTTP_OK) {
                is = http.openInputStream();
                int length = (int)http.getLength();
                String str;
                // A known Content-Length allows one exact read; -1 means the server sent none, so
                // bytes are read one at a time until end of stream.
                if (length != -1) {
                    byte[] incomingData = new byte[length];
                    new DataInputStream(is).readFully(incomingData);
                    str = new String(incomingData);
                } else {
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = is.read()) != -1) {
                        bytestream.write(ch);
                    }
                    str = new String(bytestream.toByteArray());
                    bytestream.close();
                }
                System.out.println( "File Contents: " + str);
                txt = str;
            } else {
                txt = "Error:"+respCode;
            }
        }
        catch (Exception ee) {
            System.out.println( "Error" + ee.toString() );
        }
        finally {
            try {
                if (is != null)
                    is.close();
                if (http != null)
                    http.close();
            } catch (Exception e) {
                System.out.println("Can't close is, os, http:" + e);
            }
        }
        return txt;
    }

    /**
     * POSTs content as a urlencoded form and reads the reply byte by byte. Any exception while
     * sending or reading returns "N/A" instead of a partial body.
     */
    public final String postForm(String url, String content) {
        DataInputStream input = null;
        OutputStream output = null;
        String result = "";
        boolean failed = false;
        try {
            byte[] bytes = null;
            http = (HttpConnection) Connector.open(url);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setRequestProperty("Content-Length", Integer.toString(content.length()));
            output = http.openOutputStream();
            bytes = content.getBytes();
            output.write(bytes);
            int ch = 0;
            input = new DataInputStream(http.openInputStream());
            while ((ch = input.read()) != -1) {
                // Each byte is widened straight to a char with no charset decoding.
                result = result + (char) ch;
            }
        } catch (Exception e) {
            System.out.println("Error(1):" + e.toString());
            failed = true;
        } finally {
            // a failure while closing skips the remaining closes and yields "N/A"
            try {
                if (http != null) {
                    http.close();
                }
            }
            catch (Exception e) {
                System.out.println("Error(2):" + e.toString());
                return "N/A";
            }
            try {
                if (input != null) {
                    input.close();
                }
            }
            catch (Exception e) {
                System.out.println("Error(3):" + e.toString());
                return "N/A";
            }
            try {
                if (output != null) {
                    output.close();
                }
            }
            catch (Exception e) {
                System.out.println("Error(4):" + e.toString());
                return "N/A";
            }
        }
        if (failed) {
            return "N/A";
        }
        System.out.println("GOT BACK:" + result);
        return result;
    }

    /**
     * Returns null when the download or decoding fails; a null from downloadBytes makes
     * imageData.length throw, which lands in the same catch.
     */
    private static Image downloadImage(String url) {
        try {
            byte[] imageData = downloadBytes(url);
            return Image.createImage(imageData, 0, imageData.length);
        } catch(Exception e) {
            System.out.println("Error in DownloadImageFromURL:" + e);
        }
        
        return null;
    }
    
    /**
     * Follows at most one 302 redirect through the Location header, then reads the whole body;
     * returns null on IOException.
     */
    private static byte[] downloadBytes(String url) {
        HttpConnection conn = null;
        DataInputStream dis = null;
        try {
            System.out.println("Download Data From URL:" + url);
            conn = (HttpConnection) Connector.open(url);
            
            int rc = conn.getResponseCode();
            if (rc == HttpConnection.HTTP_MOVED_TEMP) {
                String urlRedir = conn.getHeaderField("Location");
                System.out.println("REDIRECT URL:" + urlRedir);
                conn = (HttpConnection) Connector.open(urlRedir);
            }

            int len = (int)conn.getLength();
            byte[] raw = null;
            if(len != -1) {
                // read the data
                raw = new byte[len];
                dis = new DataInputStream(conn.openInputStream());
                dis.readFully(raw);
            } else {
                // If we don't get the size, read the data
                // incrementally into a buffer that grows
                // in 512 byte steps.
                int total = 0;
                len = 512;
                dis = new DataInputStream(conn.openInputStream());
                raw = new byte[len];
                while (true) {
                    // Example: raw starts at 512 with total 0; a full first read makes total 512,
                    // and the next pass grows raw to 1024. A later 300-byte read makes total 812,
                    // so the following pass grows it to 1324.
                    if (raw.length < total + len) {
                        byte newer[] = new byte[total + len];
                        System.arraycopy(raw, 0, newer, 0, raw.length);
                        raw = newer;
                    }
                    int nbytes = dis.read(raw, total, len);
                    if (nbytes == -1) {
                        break;
                    }
                    total += nbytes;
                }
                // Trimmed to exactly total bytes so callers can rely on the array length.
                byte[] data = new byte[total];
                System.arraycopy(raw, 0, data, 0, total);
                raw = data;
            }
            return raw;
        } catch(IOException e) {
            System.out.println("IOException on DownloadDataFrom URL" + e);
        } finally {
            try {
                if(dis != null) dis.close();
                if(conn != null) conn.close();
            } catch(IOException nothing) { };
        }
        return null;
    }
    
    /**
     * Parses one "type:id" entry, e.g. "3:abc" gives a TextAd for "abc". Types 0 to 4 map to
     * BlankAd, AdmobAd, WebAd, TextAd and ImageAd, and type 0 ignores its id. A line without ':'
     * or with any other type adds nothing.
     */
    private void parseAdLine(String line) {
        System.out.println("Processing Line:" + line);
        int p1 = line.indexOf(":");
        // line form: "0:publisher_id"
        if(p1 < 0) {
            System.out.println("Error processing line");
            return;
        }
        String num = line.substring(0, p1);        
        
        if(num.compareTo("0") == 0) {  //Backfill 0:
            String publisherId = line.substring(p1 + 1);
            AdSource adSource = new BlankAd((byte) 0);
            // numAds is incremented before storing, so the first source lands in slot 0.
            numAds = numAds + 1;
            adSources[numAds] = adSource;
            return;
        }
        
        if(num.compareTo("1") == 0) {  //Admob 1:
            String publisherId = line.substring(p1 + 1);
            AdSource adSource = new AdmobAd(publisherId);
            numAds = numAds + 1;
            adSources[numAds] = adSource;
            return;
        }
        
        if(num.compareTo("2") == 0) {  //WEB ad 2:
            String publisherId = line.substring(p1 + 1);
            AdSource adSource = new WebAd(publisherId);
            numAds = numAds + 1;
            adSources[numAds] = adSource;
            return;
        }
        
        if(num.compareTo("3") == 0) {  //TEXT ad 3:
            String publisherId = line.substring(p1 + 1);
            AdSource adSource = new TextAd(publisherId);
            numAds = numAds + 1;
            adSources[numAds] = adSource;
            return;
        }
        
        if(num.compareTo("4") == 0) {  //IMAGE ad 4:
            String publisherId = line.substring(p1 + 1);
            AdSource adSource = new ImageAd(publisherId);
            numAds = numAds + 1;
            adSources[numAds] = adSource;
            return;
        }
    }

    /**
     * Fetches sources in list order and stops at the first that reports available; one with an
     * image goes to the detail screen, any other to the list screen. If none is available, showAds
     * updates no screen.
     */
    private void showAds() {
        boolean foundValid = false;
        for(int i=0; i<=numAds && foundValid == false; i++) {
            adSources[i].fetchAd();

            if(adSources[i].available) {
                //found good ad
                foundValid = true;

                if(adSources[i].hasImage) {
                    Image adImage =
                        NetworkLoader.downloadImage(adSources[i].imageUrl);
                    if(adSources[i].clickUrl.compareTo("N/A") != 0)
                        NetworkLoader.downloadImage(adSources[i].clickUrl);
                    AdListScreen.showAd(adSources[i].network, adSources[i].imageLink,
                            adSources[i].imageText, adImage);
                } else {
                    AdListScreen.show(adSources[i].network, adSources[i].link,
                                      adSources[i].text);
                }
            }
        }
    }

    public final void run() {
        String url = "http://ads.example/ads/get_nets.php";
        String req = "?soft_id=" + 20;
        
        String networkList = fetchText(url, req);

        // "#" marks an invalid list; anything else, including an "Error:" reply or "", is scanned,
        // and text without ';' yields no entries.
        if(networkList.equals("#")) {
            System.out.println("Invalid Data");
        } else {
            //parse adstring
            int p = networkList.indexOf(";");
            // Each pass takes the text before the next ';' and keeps the rest. Example:
            // "1:pub;3:txt;" parses "1:pub", leaves "3:txt;", parses "3:txt", leaves "", and the
            // next indexOf returns -1, ending the loop. Text after the last ';' is never parsed.
            while(p != -1) {
                p = networkList.indexOf(";");
                if(p >= 0) {
                    String oneline = networkList.substring(0, p);
                    System.out.println("Substr: "
                        + networkList.substring(0, p));
                    parseAdLine(oneline);

                    if(networkList.length() > 1) {
                        networkList = networkList.substring(p + 1);
                    } else {
                        networkList = "";
                    }
                }
            }
        }

        //also append blank ad at end
        parseAdLine("0:");
        
        showAds();
        // Cleared only after showAds returns, so running reads false once an ad has been shown or
        // every source has been tried.
        AppController.running = false;
        
        System.out.println("Finished Network Thread");
    }

}
