// Stand-in for the quiz game's server: a minimal HTTP/1.1 server on 127.0.0.1 for GameServer.
// Not the real server. The JDK's com.sun.net.httpserver refuses request targets that start with
// "//" ("Bad request URI"), and the app's generic "/{req}/{auth}" fetches send exactly that
// (GET //api/v2/country/1//), so requests are read here from a plain ServerSocket, with keep-alive.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Serves HTTP/1.1 on an ephemeral loopback port: the constructor starts an accept loop on a daemon
 * thread pool, and each accepted socket is tracked in open and served on its own pool thread until
 * the peer closes it or sends Connection: close. For each request, serve reads the request line
 * and lower-cased headers, then the body (chunked or Content-Length). It normalizes the path and
 * decodes the query through parseTarget, passes the Request to the handler and writes the Reply
 * with a Content-Length. A null Reply drops the connection unanswered. Multipart parts are parsed
 * lazily on first use and then cached, and stop closes the listener, every tracked socket and the
 * pool.
 */
final class Http {

    /** One request; {@code path} is normalized: "//" collapsed, no slash at either end, no "api/v2/" prefix. */
    static final class Request {
        String method, target, path, rawQuery;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        byte[] body = new byte[0];
        State.Account me;
        private Map<String, Part> parts;

        String q(String name) { return query.get(name); }

        int qi(String name, int def) {
            try { return Integer.parseInt(query.get(name).trim()); } catch (Exception e) { return def; }
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** multipart/form-data parts by name. */
        Map<String, Part> parts() {
            if (parts != null) return parts;
            parts = new HashMap<>();
            String type = headers.getOrDefault("content-type", "");
            int b = type.indexOf("boundary=");
            if (b < 0) return parts;
            byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                start += 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part p = new Part();
                p.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                p.filename = attr(head, "filename");
                String name = attr(head, "name");
                if (name != null) parts.put(name, p);
                pos = next;
            }
            return parts;
        }

        String part(String name) {
            Part p = parts().get(name);
            return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
        }

        private static String attr(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) i = head.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int s = i + key.length() + 3;
            return head.substring(s, head.indexOf('"', s));
        }
    }

    static final class Part {
        String filename;
        byte[] data;
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Thrown by handlers for a non-200 status. */
    static final class Error extends RuntimeException {
        final int status;

        Error(int status, String message) { super(message); this.status = status; }
    }

    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-http");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Function<Request, Reply> handler;

    Http(Function<Request, Reply> handler) throws IOException {
        this.handler = handler;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    open.add(s);
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int port() { return server.getLocalPort(); }

    void stop() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                Request r = new Request();
                r.method = rl[0].toUpperCase(Locale.ROOT);
                r.target = rl.length > 1 ? rl[1] : "/";
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int c = h.indexOf(':');
                    if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                r.body = readBody(in, r.headers);
                parseTarget(r);
                Reply reply = handler.apply(r);
                if (reply == null) break;   // an outage: the connection closes unanswered
                String head = "HTTP/1.1 " + reply.status + " " + (reply.status == 200 ? "OK" : "Error") + "\r\n"
                        + "Content-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(reply.body);
                out.flush();
                if ("close".equalsIgnoreCase(r.headers.get("connection"))) break;
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(socket);
        }
    }

    static void parseTarget(Request r) {
        String t = r.target;
        int q = t.indexOf('?');
        String path = q < 0 ? t : t.substring(0, q);
        r.rawQuery = q < 0 ? null : t.substring(q + 1);
        path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        r.path = path.startsWith("api/v2/") ? path.substring(7) : path;
        if (r.rawQuery != null) {
            for (String pair : r.rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int e = pair.indexOf('=');
                String k = e < 0 ? pair : pair.substring(0, e), v = e < 0 ? "" : pair.substring(e + 1);
                r.query.put(decode(k), decode(v));
            }
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                all.write(in.readNBytes(size));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) { }
            return all.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
