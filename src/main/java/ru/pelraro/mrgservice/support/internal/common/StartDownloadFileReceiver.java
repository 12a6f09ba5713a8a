/*
 * Sends and receives an in-process "download started" event that carries a file id. sendEvent puts
 * the id into an intent and posts it through LocalBroadcastManager, so only receivers registered
 * with that same manager see it. onReceive drops null intents, a missing listener and other
 * actions, then hands the id to the listener.
 */
package ru.pelraro.mrgservice.support.internal.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StartDownloadFileReceiver extends BroadcastReceiver {

    public static final String ACTION_DOWNLOAD_START = "ru.pelraro.mrgservice.action.DOWNLOAD_START";
    public static final String EXTRA_FILE_ID = "file_id";

    private OnStartDownloadListener actionListener;

    public StartDownloadFileReceiver(OnStartDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    public static void sendEvent(@NonNull Context context, @NonNull String fileId) {
        Intent intent = new Intent(ACTION_DOWNLOAD_START);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || actionListener == null) {
            return;
        }

        if (!ACTION_DOWNLOAD_START.equals(intent.getAction())) {
            return;
        }
        String fileId = intent.getStringExtra(EXTRA_FILE_ID);
        // A missing extra becomes "-1", the same placeholder CompleteDownloadFileReceiver uses,
        // which keeps the @NonNull promise made to listeners.
        fileId = fileId == null ? "-1" : fileId;
        actionListener.onStartDownload(fileId);
    }

    public interface OnStartDownloadListener {
        void onStartDownload(@NonNull String fileId);
    }
}
