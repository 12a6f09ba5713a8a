// Stand-in for Autobahn|Android 0.5 (de.tavendo.autobahn): not the real library; a client WebSocket over okhttp-ws
// 2.7.5. As in autobahn, every handler call is posted to the Android main thread, in order: onOpen, onTextMessage (text
// frames) / onBinaryMessage (binary frames), then one onClose with autobahn's codes: 1 (server closed with 1000, also
// after our disconnect()), 2 (could not connect), 3 (connection lost or other close code). disconnect() sends a Close
// frame off the calling thread; a connection not yet open is dropped without further calls.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

/**
 * Unlike autobahn's WebSocketConnection, this one has no send methods such as sendTextMessage and
 * no connect overload taking WebSocketOptions, so it can only receive.
 */
public class WebSocketConnection {
    private static final int CLOSE_NORMAL = 1, CLOSE_CANNOT_CONNECT = 2, CLOSE_CONNECTION_LOST = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private WebSocketCall call;
    private volatile WebSocket socket;
    private volatile boolean connected;
    private volatile boolean dropped;

    public void connect(String wsUri, final WebSocketHandler wsHandler) throws WebSocketException {
        if (connected) throw new WebSocketException("already connected");
        String url;
        if (wsUri.startsWith("ws://")) url = "http://" + wsUri.substring(5);
        else if (wsUri.startsWith("wss://")) url = "https://" + wsUri.substring(6);
        else throw new WebSocketException("unsupported scheme for WebSockets URI");
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(0, TimeUnit.MILLISECONDS);
        // daemon threads, so an open socket does not keep the JVM (tests, the start command) alive
        client.setDispatcher(new Dispatcher(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "WebSocketConnection");
            t.setDaemon(true);
            return t;
        })));
        dropped = false;
        call = WebSocketCall.create(client, request);
        call.enqueue(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                socket = webSocket;
                connected = true;
                main.post(wsHandler::onOpen);
            }

            @Override
            public void onFailure(IOException e, Response response) {
                boolean wasOpen = connected;
                connected = false;
                socket = null;
                if (!wasOpen && dropped) return;
                final int code = wasOpen ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT;
                final String reason = String.valueOf(e.getMessage());
                main.post(() -> wsHandler.onClose(code, reason));
            }

            @Override
            public void onMessage(ResponseBody message) throws IOException {
                if (WebSocket.TEXT.equals(message.contentType())) {
                    final String text = message.string();
                    main.post(() -> wsHandler.onTextMessage(text));
                } else {
                    final byte[] bytes = message.bytes();
                    main.post(() -> wsHandler.onBinaryMessage(bytes));
                }
            }

            @Override
            public void onPong(Buffer payload) {
            }

            @Override
            public void onClose(final int code, final String reason) {
                connected = false;
                socket = null;
                // Autobahn also has codes 4 and 5 for protocol and internal errors; here every
                // close other than 1000 is reported as 3.
                main.post(() -> wsHandler.onClose(code == 1000 ? CLOSE_NORMAL : CLOSE_CONNECTION_LOST, reason));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        final WebSocket ws = socket;
        if (ws != null) {
            new Thread(() -> {
                try {
                    ws.close(1000, "");
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }).start();
        } else if (call != null) {
            dropped = true;
            call.cancel();
        }
    }
}
