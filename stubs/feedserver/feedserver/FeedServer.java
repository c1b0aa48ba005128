/*
 * Stand-in for the feed sites, which can't be reached here: a small HTTP server on 127.0.0.1:80
 * that answers a GET (the feed download, the image fetch) with the file ROOT/HOST/PATH[?QUERY]
 * from the folder it is given, or 404, and any other method with 405, as a static site does. It holds no feeds of its own:
 * tests and runs write the documents they serve. stubs/hosts points the feed hosts at it.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FeedServer {

    private final File root;
    private HttpServer server;

    public FeedServer(File root) {
        this.root = root;
    }

    /** The file that answers the address, e.g. ROOT/www.example.com/feed/ for http://www.example.com/feed/. */
    public File fileFor(String address) {
        URI uri = URI.create(address);
        String path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        return new File(new File(root, uri.getHost()), path.endsWith("/") ? path + "index" : path);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        File file = fileFor("http://" + host + exchange.getRequestURI());
        exchange.getRequestBody().readAllBytes();
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else if (file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /** Serves the folder given as the first argument until the process is stopped. */
    public static void main(String[] args) throws IOException {
        new FeedServer(new File(args[0])).start();
    }
}
