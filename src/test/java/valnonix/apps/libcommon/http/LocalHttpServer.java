package valnonix.apps.libcommon.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A 127.0.0.1 server for the HTTP, HLS and DASH tests. Each path answers with a fixed status,
 * headers and body; the request headers of each path are kept for the test to read.
 */
public class LocalHttpServer implements Closeable {
    public final HttpServer server;
    public final Map<String, Headers> requests = new ConcurrentHashMap<>();

    public LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    /** headers: name, value, name, value... */
    public LocalHttpServer serve(String path, int status, byte[] body, String... headers) {
        server.createContext(path, exchange -> {
            requests.put(path, exchange.getRequestHeaders());
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return this;
    }

    public LocalHttpServer serve(String path, int status, String body, String... headers) {
        return serve(path, status, body.getBytes(), headers);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
