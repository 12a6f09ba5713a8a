/*
 * Reconnects the tourney WebSocket whenever any intent arrives, running on the IntentService
 * worker thread. Nothing happens unless a current game exists, is synchronous and has a tourney
 * object, and SocketListener is not already connected; the intent's contents are never read.
 */
package ru.quarorel.chgkonline.receivers;

import android.app.IntentService;
import android.content.Intent;

import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.SocketListener;

public class NetworkIntentService extends IntentService {

    public NetworkIntentService() {
        super("NetworkIntentService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if(RequestManager.getInstance().getCurrentGame() != null) {
            if (RequestManager.getInstance().getCurrentGame().is_sync) {
                if (RequestManager.getInstance().getCurrentGame().tourney_obj != null) {
                    if(!SocketListener.getInstance().isConnected()) {
                        SocketListener.getInstance().connect(RequestManager.getInstance().getCurrentGame().tourney_obj);
                    }
                }
            }
        }
    }
}
