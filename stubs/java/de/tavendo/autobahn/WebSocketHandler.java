// Stand-in for Autobahn|Android 0.5 (de.tavendo.autobahn): not the real library. The events of one connection, all
// called on the Android main thread; subclasses override what they need.
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    /** code: 1 normal close, 2 cannot connect, 3 connection lost (autobahn's codes). */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    public void onRawTextMessage(byte[] payload) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
