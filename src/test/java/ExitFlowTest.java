/*
 * Drives the exit path from end to end. Each test rewrites the ads file, starts the MIDlet through
 * Phone, chooses Exit and confirms the thank-you alert, then checks the ad shown and what reached
 * the network. A separately started AdServer process acts as the HTTP proxy, and its output lines
 * collect in served, while emulator messages collect in messages. Tests poll both lists. Some
 * tests point the JVM-wide http.proxyPort at a local ServerSocket to control one request, so they
 * must restore AdServer's port for the tests that follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class ExitFlowTest {
    private static final String GUITAR = "IQ Guitar & Bass: 100% chords";
    /**
     * Synchronized because the reader thread adds lines while test threads call contains.
     */
    private static final java.util.List<String> served = Collections.synchronizedList(new ArrayList<String>());
    private static final java.util.List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private static Process standIn;
    private static Path data;

    @BeforeClass
    public static void startStandIn() throws Exception {
        data = Files.createTempFile("ads", ".properties");
        int port;
        // Binding port 0 lets the OS choose a free port, which is released and then handed to
        // AdServer.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs AdServer's source file with this JVM's own launcher, and stderr is merged into its
        // output; reading its first line waits until the server has started, since it prints only
        // after start.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java",
            "" + port, data.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        assertTrue(out.readLine().startsWith("Ad servers' stand-in on"));
        // Keeps draining the child's output into served, so its pipe never fills and the GET and
        // CLICK lines it prints can be checked.
        new Thread(() -> out.lines().forEach(served::add)).start();
        // The emulator runs inside this JVM, so these properties send the MIDlet's HTTP requests
        // to AdServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // Keeps each emulator message's text, such as the one naming the URL a MIDlet asks the
        // device to open.
        Message.addListener((level, title, text, error) -> messages.add(text));
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    /**
     * AdServer rereads this file on every request, so each call sets its own answers. nets is the
     * network-list answer, and ADS adds lines. The fixed entries supply text ad 3.5, ad 3.6 with
     * no text, image ad 4.7 with image and click URLs, and an admob entry, keyed as ad.TYPE.ID and
     * admob.S.
     */
    private static Phone exitWith(String nets, String... ads) throws Exception {
        Files.write(data, ("nets=" + nets + "\n" + String.join("\n", ads) + "\n"
            + "ad.3.5=link:http://www.acme-apps.example/guitar;text:" + GUITAR + ";\n"
            + "ad.3.6=link:http://www.acme-apps.example/no-text;\n"
            + "ad.4.7=link:http://www.acme-apps.example/tuner;text:IQ Tuner;image:http://ads.example/img/t.png;"
            + "click:http://ads.example/img/seen.png;\n"
            + "admob.a14demo=link:http://www.acme-apps.example/metronome;text:IQ Metronome;\n").getBytes());
        Phone phone = Phone.start();
        phone.command("Exit");
        assertEquals(AdCallback.alertTexts[0], ((Alert) phone.current()).getString());
        phone.command("OK");
        return phone;
    }

    private static String shownAd(Phone phone) throws Exception {
        List list = (List) phone.current();
        // Waits for the list to shrink to one entry; while loading, it holds the primary text and
        // a loading line, and the one that remains is the ad chosen.
        Phone.waitFor(() -> list.size() == 1);
        return list.getString(0);
    }

    // answers the one request that SERVER takes with HEAD and BODY, sent in two parts with BETWEEN run between them
    private static void answerInParts(ServerSocket server, String head, byte[] body, Runnable between) throws Exception {
        // Serves exactly one connection; the request headers are read up to the blank line and
        // discarded.
        try (Socket request = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
            while (!in.readLine().isEmpty()) {
            }
            OutputStream out = request.getOutputStream();
            out.write((head + "\r\n").getBytes());
            // Only the first 2 body bytes are sent and flushed, then there is a half-second pause,
            // so the client must read a partial body; the body needs at least 2 bytes.
            out.write(body, 0, 2);
            out.flush();
            Thread.sleep(500);
            // Runs between the two parts; the network-list test uses it to point the proxy back at
            // AdServer before the app's next request.
            between.run();
            out.write(body, 2, body.length - 2);
        }
    }

    @Test
    public void exitShowsTheAdListWhileTheNetworksLoadThenTheBlankEntryWhenTheServerIsDown() throws Exception {
        String standInPort = System.getProperty("http.proxyPort");
        // A loopback listener with a backlog of 1 takes over the proxy port, so the app's
        // network-list request lands here.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", "" + server.getLocalPort());
        try {
            Phone phone = exitWith("");
            List list = (List) phone.current();
            // The request is held open without a reply while the list shows the primary text; its
            // second entry must then change to a line beginning with messages[0].
            try (Socket request = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                assertEquals("GET http://ads.example/ads/get_nets.php?soft_id=20 HTTP/1.1", line);
                assertEquals(AdCallback.primaryTexts[0], list.getString(0));
                String loading = list.getString(1);
                Phone.waitFor(() -> !list.getString(1).equals(loading));
                assertTrue(list.getString(1).startsWith(AdCallback.messages[0]));
            }
            // The held request was closed when its block ended; closing the listener refuses later
            // connections, so the list falls back to the blank entry's text.
            server.close();
            assertEquals("No offers today. Thank you for playing!", shownAd(phone));
            phone.command("Exit");
            Phone.waitFor(phone::ended);
        } finally {
            server.close();
            System.setProperty("http.proxyPort", standInPort);
        }
    }

    @Test
    public void openingATextAdLogsTheClickAndOpensItsLink() throws Exception {
        // "3:5;" names the GUITAR entry; FIRE opens it, the app ends, AdServer logs the click with
        // link, network, soft_id and text, and the emulator reports the link.
        Phone phone = exitWith("3:5;");
        assertEquals(GUITAR, shownAd(phone));
        phone.press(Canvas.FIRE);
        Phone.waitFor(phone::ended);
        Phone.waitFor(() -> served.contains("CLICK {link=http://www.acme-apps.example/guitar, network=3, soft_id=13, text=" + GUITAR + "}"));
        Phone.waitFor(() -> messages.contains(
            "MIDlet requests that the device handle the following URL: http://www.acme-apps.example/guitar"));
    }

    @Test
    public void openingAnAdLeavesThePhoneAnsweringWhileTheClickIsLogged() throws Exception {
        String standInPort = System.getProperty("http.proxyPort");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Phone phone = exitWith("3:5;");
            assertEquals(GUITAR, shownAd(phone));
            // The proxy moves to the local listener only after the ad is shown, so the click log
            // request is the one that arrives here.
            System.setProperty("http.proxyPort", "" + server.getLocalPort());
            phone.press(Canvas.FIRE);
            try (Socket request = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                assertTrue(line.startsWith("GET http://ads.example/ads/log.php?soft_id=13&network=3&"));
                // While the log request has no reply, queued events still run and the app has not
                // ended; it ends only after the reply is written.
                phone.settle();
                assertTrue(!phone.ended());
                request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nOK".getBytes());
            }
            Phone.waitFor(phone::ended);
        } finally {
            System.setProperty("http.proxyPort", standInPort);
        }
    }

    @Test
    public void aNetworkListArrivingInPartsIsReadWhole() throws Exception {
        String standInPort = System.getProperty("http.proxyPort");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", "" + server.getLocalPort());
            Phone phone = exitWith("");
            // Content-Length 4, sent as 2 bytes and then 2 more, checks that the list is read to
            // its full length; the proxy is restored between the parts, so the following get_ad
            // request reaches AdServer.
            answerInParts(server, "HTTP/1.1 200 OK\r\nContent-Length: 4\r\n", "3:5;".getBytes(),
                () -> System.setProperty("http.proxyPort", standInPort));
            assertEquals(GUITAR, shownAd(phone));
        } finally {
            System.setProperty("http.proxyPort", standInPort);
        }
    }

    @Test
    public void anAdmobAdIsShownAndLeavingEndsTheApp() throws Exception {
        // Type 1 with id a14demo reaches AdServer's admob.a14demo entry, so the list shows its
        // text, and Exit there ends the app.
        Phone phone = exitWith("1:a14demo;");
        assertEquals("IQ Metronome", shownAd(phone));
        phone.command("Exit");
        Phone.waitFor(phone::ended);
    }

    @Test
    public void anImageAdOpensItsScreen() throws Exception {
        Phone phone = exitWith("4:7;");
        // An image ad replaces the list with AdDetailScreen: item 0 is the 120-pixel-wide PNG that
        // AdServer draws for any .png path, and item 1 is the ad's text.
        Phone.waitFor(() -> phone.current() instanceof AdDetailScreen);
        AdDetailScreen screen = (AdDetailScreen) phone.current();
        assertEquals(120, ((ImageItem) screen.get(0)).getImage().getWidth());
        assertEquals("IQ Tuner", ((StringItem) screen.get(1)).getText());
        // The ad's click URL is fetched too, logged by AdServer as a GET with no parameters, and
        // Open then logs the click under network 4.
        Phone.waitFor(() -> served.contains("GET ads.example/img/seen.png {}"));
        phone.command("Open");
        Phone.waitFor(phone::ended);
        Phone.waitFor(() -> served.contains("CLICK {link=http://www.acme-apps.example/tuner, network=4, soft_id=13, text=IQ Tuner}"));
    }

    @Test
    public void anImageSentInPartsWithoutItsLengthIsShownWhole() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The image URL names the listener's port directly. The answer is HTTP/1.0 with no
            // Content-Length, so only the closed connection marks the image's end, and the split
            // write checks that the image is still read whole.
            Phone phone = exitWith("4:8;", "ad.4.8=link:http://www.acme-apps.example/tuner;text:IQ Tuner;image:http://127.0.0.1:"
                + server.getLocalPort() + "/t.png;");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB), "png", png);
            answerInParts(server, "HTTP/1.0 200 OK\r\n", png.toByteArray(), () -> {});
            Phone.waitFor(() -> phone.current() instanceof AdDetailScreen);
            assertEquals(120, ((ImageItem) ((AdDetailScreen) phone.current()).get(0)).getImage().getWidth());
        }
    }

    @Test
    public void networksWithoutAnAdArePassedOver() throws Exception {
        // Empty segments, an admob id with no entry, a segment without a colon, 3:404 with no
        // entry and 3:6 whose answer lacks text yield no ad, so the list must reach 3:5; the log
        // shows that 3:6 was asked.
        Phone phone = exitWith(";1:nobody;;junk;3:404;3:6;3:5;");
        assertEquals(GUITAR, shownAd(phone));
        Phone.waitFor(() -> served.contains("GET ads.example/ads/get_ad.php {id=6, type=3}"));
    }
}
