package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the telehealth backend: an HTTP server on 127.0.0.1 that answers the app's
 * form posts (field "action") from an in-memory store seeded from seed.txt. Any path is
 * accepted; the app's URLs look like /&lt;domain&gt;.telehealth.example/RemediPRMS/RemediNovaAPI.do.
 * A GET of a path whose last segment names an uploaded file returns that file's bytes.
 */
public final class Server {

    private final HttpServer http;
    private final Store store;
    private final Backend backend;
    private final ExecutorService executor;

    private Server(HttpServer http, Store store, ExecutorService executor) {
        this.http = http;
        this.store = store;
        this.backend = new Backend(store);
        this.executor = executor;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default seed. */
    public static Server start(int port) throws IOException {
        return start(port, Store.loadDefault());
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given store. */
    public static Server start(int port, Store store) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        Server server = new Server(http, store, executor);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The store the server answers from; tests read it to check what was stored. */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Starts on the port in args[0] (default 8086) and serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        Server s = start(port);
        System.out.println("stubserver listening on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Host"),
                    ex.getRequestHeaders().getFirst("Content-Type"), raw);
            Backend.Reply reply;
            synchronized (store) {
                reply = backend.handle(r);
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } catch (RuntimeException e) {
            byte[] b = Json.write(Json.obj("status", "failure", "msg", "server error: " + e))
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(500, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
