// Stand-in of the developer's ad services (MoreApps and ManageAds), which are not rebuilt: serves
// small JSON files and a placeholder icon from stubs/adservices on 127.0.0.1:80.
package adservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AdServicesServer {
    private static final String DIR = "stubs/adservices/";
    private static HttpServer server;
    private static boolean running;

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (running) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            System.out.println("Ad services stand-in: port 80 already in use, taken as running");
            running = true;
            return;
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String file = null;
                String type = "application/json";
                if (path.equals("/MoreApp/ASP/MoreApps.php")) {
                    file = "moreapps.json";
                } else if (path.equals("/MoreApp/ManageAds/Services/ManageAds.php")) {
                    file = "manageads.json";
                } else if (path.contains("/AllIcons/")) {
                    file = "icon.png";
                    type = "image/png";
                }
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(Paths.get(DIR + file));
                    exchange.getResponseHeaders().set("Content-Type", type);
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                }
                exchange.close();
            }
        });
        server.start();
        running = true;
        System.out.println("Ad services stand-in on http://127.0.0.1:80");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        running = false;
    }
}
