/*
 * Stand-in for the promo server and the image hosts it names (an ad service, not rebuilt): a small
 * HTTP server on 127.0.0.1 that serves the files of a folder, found as <folder>/<host>/<path> of
 * the requested URL (the query is ignored), and 404 for anything else. It makes itself the JVM's
 * HTTP proxy, so the app's URLs reach it unchanged. Every file goes out as application/octet-stream:
 * for image types the JVM's URL.getContent() would hand back an AWT image producer, where Android
 * hands back the stream that the app reads.
 */
package promoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class PromoServer {

    private final HttpServer server;

    public PromoServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            File file = new File(new File(folder, String.valueOf(uri.getHost())), uri.getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
