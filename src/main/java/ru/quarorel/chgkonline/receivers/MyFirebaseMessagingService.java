/*
 * Turns incoming Firebase data messages into notifications or in-app broadcasts. onMessageReceived
 * accepts a message only when a stored registration id matches the installed app version and both
 * "message" and "type" keys exist, then passes the text and numeric type to sendNotification. That
 * method always broadcasts GAMES_REFRESH first. It then chooses by whether a current game exists
 * and whether the in-game flag is set: post a notification, rebroadcast server tourney types 10 to
 * 13 as START_TOURNEY, or save the text through Utils. sendNotificationAllways posts the same kind
 * of notification with none of that filtering.
 */
package ru.quarorel.chgkonline.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityGameQuestion_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final boolean DEBUG = true;

    private static final String TAG = "GcmIntentService";

    public static final String GCM = "YOUR_GCM_SENDER_ID";

    /**
     * Values of the push "type" field: 0 to 3 are friend events, which open ActivityMain_ with
     * EXTRA_FRAGMENT 2, and 4 to 7 are tourney invites.
     */
    public static final int PUSH_TYPE_FRIEND_INVITE = 0;
    public static final int PUSH_TYPE_FRIEND_INVITE_ACCEPT = 1;
    public static final int PUSH_TYPE_FRIEND_INVITE_REJECT = 2;
    public static final int PUSH_TYPE_FRIEND_DELETE = 3;
    public static final int PUSH_TYPE_TOURNEY_INVITE = 4;
    public static final int PUSH_TYPE_TOURNEY_INVITE_ACCEPT = 5;
    public static final int PUSH_TYPE_TOURNEY_INVITE_REJECT = 6;
    public static final int PUSH_TYPE_TOURNEY_PUBLIC_INVITE = 7;

    /**
     * Server tourney steps: 10 to 13 are forwarded as START_TOURNEY broadcasts instead of being
     * shown. 14 is not in that set, so it is shown or saved like any other type. SocketListener
     * gives 12 and 14 special handling.
     */
    public static final int PUSH_TYPE_SERVER_TOURNEY_START = 10;
    public static final int PUSH_TYPE_SERVER_TOURNEY_SHOW_QUESTION = 11;
    public static final int PUSH_TYPE_SERVER_TOURNEY_SHOW_ANSWER = 12;
    public static final int PUSH_TYPE_SERVER_TOURNEY_NEXT = 13;
    public static final int PUSH_TYPE_SERVER_TOURNEY_RELOAD = 14;

    public static final int PUSH_TYPE_RESTORE_GAME = 22;

    /**
     * Extras that are generated locally for START_TOURNEY: SocketListener sends -1 when the socket
     * closes and -2 when it opens.
     */
    public static final int TYPE_RECONNECT = -1;
    public static final int TYPE_RECONNECTED = -2;

    /**
     * SocketListener sends this as a START_TOURNEY extra when the server's round and status match
     * the local tourney.
     */
    public static final int ON_PING = 999;
    public static final int NOTIFICATION_ID = 1;

    /**
     * Reassigned from the passed context on every sendNotification and sendNotificationAllways
     * call.
     */
    private static NotificationManager mNotificationManager;


    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.i(TAG, "Received: " + message.getData().toString());
        // A missing key or an empty registration id drops the message silently. A non-numeric type
        // makes Integer.parseInt throw NumberFormatException out of this method.
        if (!TextUtils.isEmpty(getRegistrationId(getApplicationContext())) && message.getData().containsKey("message") && message.getData().containsKey("type")) {
            sendNotification(getApplicationContext(), (String) message.getData().get("message"), Integer.parseInt((String) message.getData().get("type")));
        }
    }

    public static void sendNotification(Context context, String notif, int type) {

        // Sent before any branch, so every accepted push triggers a games refresh, even when the
        // push is only saved or rebroadcast.
        sendBroadcast();

        // The literals 22 and 4 are PUSH_TYPE_RESTORE_GAME and PUSH_TYPE_TOURNEY_INVITE; only
        // these two types are logged as events.
        if(type == 22) {
            Utils.logEvent("pushNewGameAvailable");
        }
        if(type == 4) {
            Utils.logEvent("pushNewTourneyInvite");
        }
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String mChannelId = "ru.quarorel.chgkonline";

        // Stays null below Android O. createNotificationChannel is only reached under the same
        // version check, and creating a channel whose id already exists is allowed.
        NotificationChannel mChannel = null;
        CharSequence name = context.getString(R.string.channel_name);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(mChannelId, name, NotificationManager.IMPORTANCE_HIGH);
        }

        // Three outcomes: with a current game and the in-game flag set, every type becomes a
        // notification that opens ActivityGameQuestion_; with a current game but no flag, nothing
        // is shown; without a current game, the notification opens ActivityMain_.
        if(RequestManager.getInstance().getCurrentGame() != null) {
            if(Settings.getInstance(context).getISINGAME()) {
                // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier PendingIntent for
                // the same intent before creating this one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, new Intent(context, ActivityGameQuestion_.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The vibration pattern alternates off and on durations in milliseconds: wait 0,
                // buzz 100, pause 200, buzz 300, then the same again.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, mChannelId)
                        .setSmallIcon(R.drawable.ic_stat_chgk_notif)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notif))
                        .setContentText(notif)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{0, 100, 200, 300, 0, 100, 200, 300})
                        .setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // Ids are drawn from 0 to 19, so a new notification replaces a still-visible one
                // only when it draws the same id.
                mNotificationManager.notify(new Random().nextInt(20), notificationBuilder.build());
            }
            else {
                // Types 10 to 13 reach the tourney screen as a broadcast; every other type,
                // including 14, is saved for later.
                if(type == MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_START || type == MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_SHOW_QUESTION ||
                        type == MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_SHOW_ANSWER || type == MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_NEXT) {
                    sendBroadcast(type);
                }
                else {
                    Utils.saveNotification(notif, type);
                }
            }
        }
        else {
            Intent intentX = new Intent(context, ActivityMain_.class);
            if(type == MyFirebaseMessagingService.PUSH_TYPE_FRIEND_INVITE || type == MyFirebaseMessagingService.PUSH_TYPE_FRIEND_INVITE_ACCEPT
                    || type == MyFirebaseMessagingService.PUSH_TYPE_FRIEND_INVITE_REJECT || type == MyFirebaseMessagingService.PUSH_TYPE_FRIEND_DELETE) {
                // Friend events carry EXTRA_FRAGMENT 2 so that ActivityMain_ can open a specific
                // fragment.
                intentX.putExtra("EXTRA_FRAGMENT", 2);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intentX,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, mChannelId)
                    .setSmallIcon(R.drawable.ic_stat_chgk_notif)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notif))
                    .setContentText(notif)
                    .setSound(defaultSoundUri)
                    .setVibrate(new long[]{0, 100, 200, 300, 0, 100, 200, 300})
                    .setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);

            // The notification is built for every type but posted only for types outside 10 to 13,
            // which are broadcast instead.
            if(type == MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_START || type == MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_SHOW_QUESTION ||
                    type == MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_SHOW_ANSWER || type == MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_NEXT) {
                sendBroadcast(type);
            }
            else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                mNotificationManager.notify(new Random().nextInt(20), notificationBuilder.build());
            }
        }
    }

    /**
     * Posts the same notification as the no-game branch of sendNotification for every type. It
     * sends no GAMES_REFRESH broadcast, logs no events and makes no game checks.
     */
    public static void sendNotificationAllways(Context context, String notif, int type) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentX = new Intent(context, ActivityMain_.class);
        if(type == MyFirebaseMessagingService.PUSH_TYPE_FRIEND_INVITE || type == MyFirebaseMessagingService.PUSH_TYPE_FRIEND_INVITE_ACCEPT
                || type == MyFirebaseMessagingService.PUSH_TYPE_FRIEND_INVITE_REJECT || type == MyFirebaseMessagingService.PUSH_TYPE_FRIEND_DELETE) {
            intentX.putExtra("EXTRA_FRAGMENT", 2);
        }

        String mChannelId = "ru.quarorel.chgkonline";

        NotificationChannel mChannel = null;
        CharSequence name = context.getString(R.string.channel_name);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(mChannelId, name, NotificationManager.IMPORTANCE_HIGH);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intentX,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, mChannelId)
                .setSmallIcon(R.drawable.ic_stat_chgk_notif)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notif))
                .setContentText(notif)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{0, 100, 200, 300, 0, 100, 200, 300})
                .setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mNotificationManager.notify(new Random().nextInt(20), notificationBuilder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, whatever random id each one got.
        notifyManager.cancelAll();
    }

    /**
     * "START_TOURNEY" serves as both the action and the int extra key. The broadcast goes out
     * through MainApplication_'s application context rather than a passed one.
     */
    public static void sendBroadcast(int type) {
        Intent intent = new Intent("START_TOURNEY");
        intent.putExtra("START_TOURNEY", type);
        MainApplication_.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Carries no extras; listeners only learn that game data may have changed.
     */
    public static void sendBroadcast() {
        Intent intent = new Intent("GAMES_REFRESH");
        MainApplication_.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Returns the installed versionCode. A missing package turns NameNotFoundException into an
     * unchecked RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Yields an empty string when no id is stored, or when the stored app version differs from the
     * installed versionCode (for example, stored 5 against installed 6). In either case
     * onMessageReceived ignores the push.
     */
    private String getRegistrationId(Context context) {
        String registrationId = Settings.getInstance(context).getGcm();
        if (registrationId.isEmpty()) {
            return "";
        }

        int registeredVersion = Settings.getInstance(getApplicationContext()).getAppVersion();
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

}
