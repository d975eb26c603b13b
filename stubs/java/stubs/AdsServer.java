// Stand-in for the maker's ads server (http://ads-server.example/ads.php and images/NAME.jpg), which is not
// had here: a plain HTTP server on this machine that answers the app list in the format
// ArbMoreOnline.syncTextWeb parses, and for each app an icon of one solid colour, its hue taken from the app's
// image name. stubs/hosts points the host name here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class AdsServer {
    public static final String list = "versionCode1;"
            + "Bronze Notes,ملاحظات برونز,com.bridanor.notes,;"
            + "Bronze Atlas,أطلس برونز,com.bridanor.atlas,;"
            + "Bronze Dictionary,قاموس برونز,net.bridanor.dictionaryen,;";
    public int requests = 0;
    private final HttpServer server;

    public AdsServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ads.php", exchange -> {
            requests++;
            reply(exchange, list.getBytes("UTF-8"));
        });
        server.createContext("/images/", exchange -> {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.getHSBColor(Math.floorMod(exchange.getRequestURI().getPath().hashCode(), 12) / 12f, 0.6f, 0.85f));
            graphics.fillRect(0, 0, 48, 48);
            graphics.dispose();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", os);
            reply(exchange, os.toByteArray());
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    public void stop() {
        server.stop(0);
    }
}
