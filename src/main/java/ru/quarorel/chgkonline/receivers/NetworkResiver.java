/*
 * Forwards any received broadcast to NetworkIntentService by pointing that same intent at the
 * service's component. Below Android O it starts the service; on O and later it does nothing.
 */
package ru.quarorel.chgkonline.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NetworkResiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), NetworkIntentService.class.getName());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent.setComponent(comp));
        }
    }
}
