/*
 * Stands in for the app's backend (the server behind BASE_URL): a small working replacement on the
 * JDK's com.sun.net.httpserver and Gson, with all state in memory. It serves the endpoints that the
 * app's Retrofit interfaces (com.bravevik.qxt.apis), ApiManager, the captcha and QR-code URLs and
 * the Glide file loads call, plus a few operator calls (OperatorApi). Start it with main(), or
 * in-process from a test with start() / reset() / stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    /** The running HttpServer, kept where every class loader of this JVM (Robolectric's too) sees it. */
    private static final String RUNNING_KEY = "stubserver.running";

    private static StubServer instance;

    private final Store store = new Store();
    private final Router router = new Router();
    private HttpServer http;
    private ExecutorService executor;

    private StubServer() {
        // Every area registers its routes here; one more handler class is one more line.
        new AuthApi(store).register(router);
        new UserApi(store).register(router);
        new CompanyApi(store).register(router);
        new ProfessionApi(store).register(router);
        new ChatGroupApi(store).register(router);
        new MessageApi(store).register(router);
        new TrendsApi(store).register(router);
        new FileApi(store).register(router);
        new QrCodeApi(store).register(router);
        new OperatorApi(store).register(router);
        new ChatRelay(store).register(router);
    }

    public static void main(String[] args) {
        start();
        log("listening on http://" + HOST + ":" + PORT + " (Ctrl-C stops it)");
    }

    /** Starts the server on 127.0.0.1:18080, or returns the one already running in this class loader. */
    public static synchronized StubServer start() {
        // Another sandbox may have stopped this loader's server to take the port; then it starts again.
        if (instance != null && System.getProperties().get(RUNNING_KEY) == instance.http) return instance;
        if (instance != null) instance.executor.shutdownNow();
        System.setProperty("java.awt.headless", "true");
        // A server left running by another class loader (another Robolectric sandbox) holds the port.
        Object other = System.getProperties().get(RUNNING_KEY);
        if (other instanceof HttpServer) ((HttpServer) other).stop(0);
        StubServer server = new StubServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(HOST, PORT), 64);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on " + HOST + ":" + PORT, e);
        }
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        System.getProperties().put(RUNNING_KEY, server.http);
        instance = server;
        return server;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (instance == null) return;
        instance.http.stop(0);
        instance.executor.shutdownNow();
        System.getProperties().remove(RUNNING_KEY);
        instance = null;
    }

    /** Forgets every account, token, code, file and business record, as a fresh backend. */
    public static synchronized void reset() {
        if (instance != null) instance.store.reset();
    }

    /** The running server's state (null when none runs); its public lookups are for the chat relay and tests. */
    public static Store store() {
        return instance == null ? null : instance.store;
    }

    /** Handlers of another area (the chat relay) add their routes through this. */
    public static Router router() {
        return instance == null ? null : instance.router;
    }

    /** The last SMS code sent to this phone number, of any type, or null. */
    public static String lastSmsCode(String mobile) {
        Store s = store();
        if (s == null) return null;
        synchronized (s) {
            return s.lastSmsCode.get(mobile);
        }
    }

    /** The code drawn into the captcha image of this imageId, or null when it was never fetched or is used up. */
    public static String captchaCode(String imageId) {
        Store s = store();
        if (s == null) return null;
        synchronized (s) {
            return s.captchas.get(imageId);
        }
    }

    /** The code of the captcha image served last, or null. */
    public static String lastCaptchaCode() {
        Store s = store();
        if (s == null) return null;
        synchronized (s) {
            return s.lastCaptcha;
        }
    }

    static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = router.dispatch(ex, store);
        } catch (Exception e) {
            log("error on " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            reply = Reply.status(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
