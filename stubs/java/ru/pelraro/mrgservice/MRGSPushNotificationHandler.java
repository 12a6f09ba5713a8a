// Stand-in for the games-service SDK (MRGS): holder of the push-notification callbacks. The
// stand-in gets no MRGS pushes, so they are never called; not the real SDK.
package ru.pelraro.mrgservice;

public class MRGSPushNotificationHandler {

    public interface MRGSPushNotificationDelegate {
        void clickOnNotification(int notificationId, String title, String message, boolean isLocal);

        void receivedNotification(int notificationId, String title, String message, boolean isLocal);
    }

    public interface MRGSPushNotificationExDelegate {
        void clickOnNotification(int notificationId, String title, String message, MRGSMap data, boolean isLocal);

        void receivedNotification(int notificationId, String title, String message, MRGSMap data, boolean isLocal);
    }
}
