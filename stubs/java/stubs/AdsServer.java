// Stand-in for the maker's ads server (http://ads-server.example/ads.php and images/NAME.jpg), which is not
// had here: a plain HTTP server on this machine that answers the app list in the format
// ArbMoreOnline.syncTextWeb parses, and a blank icon for each app. stubs/hosts points the host name here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
