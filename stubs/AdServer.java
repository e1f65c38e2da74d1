// Stand-in for the ad servers that can't be had here: the app's own ads.example and AdMob's r.admob.com.
// The MIDlet's JVM takes it as its HTTP proxy (http.proxyHost/http.proxyPort), so the app's URLs stay as written.
// Start: java stubs/AdServer.java PORT [DATA_FILE]; the data file (stubs/ads.properties) is read anew on each request.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import javax.imageio.ImageIO;

public class AdServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/ads.properties");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Ad servers' stand-in on 127.0.0.1:" + port + ", data " + data);
    }

    static void answer(HttpExchange exchange, Path data) throws IOException {
        Properties ads = new Properties();
        try (Reader reader = Files.newBufferedReader(data)) {
            ads.load(reader);
        }
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String where = host + uri.getPath();
        Map<String, String> params = form(uri.getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        System.out.println(exchange.getRequestMethod() + " " + where + " " + params);

        String answer;
        if (where.endsWith(".png")) {
            send(exchange, 200, "image/png", png());
            return;
        } else if (where.equals("ads.example/ads/get_nets.php")) {
            answer = ads.getProperty("nets", "");
        } else if (where.equals("ads.example/ads/get_ad.php")) {
            answer = ads.getProperty("ad." + params.get("type") + "." + params.get("id"), "");
        } else if (where.equals("r.admob.com/ad_source.php")) {
            answer = ads.getProperty("admob." + params.get("s"), "");
        } else if (where.equals("ads.example/ads/log.php")) {
            System.out.println("CLICK " + params);
            answer = "OK";
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> params = new TreeMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    // a banner: a keyboard's keys on blue
    static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2040A0));
        g.fillRect(0, 0, 120, 48);
        for (int x = 8; x < 112; x += 13) {
            g.setColor(Color.WHITE);
            g.fillRect(x, 8, 12, 32);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
