/*
 * Pauses the shared Player singleton whenever this receiver gets any broadcast, whatever the
 * intent's action or extras.
 */
package ru.quarorel.chgkonline.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.quarorel.chgkonline.utils.Player;

public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Player.getInstance(context).pause();
    }
}
