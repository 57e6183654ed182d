/*
 * Stands in for the app's backend: the stub server's routing table. Paths are matched segment by
 * segment ("{name}" takes one segment); a route under /api/ needs a valid access token unless it is
 * added with open(). Handlers run one at a time while holding the Store's lock; a long-polling
 * handler may wait on the Store (store.wait(ms)), which every finished request wakes up.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    /** Answers one request: a Reply is sent as it is, anything else becomes the data of {code:200}. */
    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** A business failure: sent as HTTP 200 with the envelope {code, msg}. */
    public static final class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) vars.put(s.substring(1, s.length() - 1), path[i]);
                else if (!s.equals(path[i])) return null;
            }
            return vars;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private Handler fallback;

    public void get(String pattern, Handler h) {
        add("GET", pattern, pattern.startsWith("/api/"), h);
    }

    public void post(String pattern, Handler h) {
        add("POST", pattern, pattern.startsWith("/api/"), h);
    }

    public void delete(String pattern, Handler h) {
        add("DELETE", pattern, pattern.startsWith("/api/"), h);
    }

    /** A route that needs no access token whatever its path. */
    public void open(String method, String pattern, Handler h) {
        add(method, pattern, false, h);
    }

    /** Answers the GET requests that no route matches (the stored files). */
    public void fallback(Handler h) {
        fallback = h;
    }

    public synchronized void add(String method, String pattern, boolean auth, Handler h) {
        routes.add(new Route(method, pattern, auth, h));
    }

    Reply dispatch(HttpExchange ex, Store store) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        Route found = null;
        Map<String, String> vars = null;
        synchronized (this) {
            for (Route r : routes) {
                vars = r.match(method, parts);
                if (vars != null) {
                    found = r;
                    break;
                }
            }
        }
        Req q = new Req(ex, store, vars);
        Object result;
        Reply reply;
        synchronized (store) {
            try {
                if (found == null) {
                    if (fallback == null || !"GET".equals(method)) return Reply.status(404, "text/plain", new byte[0]);
                    result = fallback.handle(q);
                } else {
                    if (found.auth && q.caller() == null) throw new ApiError(6008, "登录已失效，请重新登录");
                    result = found.handler.handle(q);
                }
            } catch (ApiError e) {
                // The upload services show data, not msg, when an upload fails.
                result = Reply.envelope(e.code, e.getMessage(), path.startsWith("/api/fileManage/") ? e.getMessage() : null);
            } finally {
                store.notifyAll();
            }
            // Serialized under the lock too, as the records are the live state.
            reply = result instanceof Reply ? (Reply) result : Reply.ok(result);
        }
        StubServer.log(method + " " + path + " -> " + reply.summary());
        return reply;
    }
}
