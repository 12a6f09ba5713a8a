/*
 * Firebase-backed PushMessaging. initialize sets up the default FirebaseApp for the context.
 * getToken reads the instance ID token, which can be null until Firebase has issued one.
 */
package ru.pelraro.mrgservice.internal.google;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.PushMessaging;

public class GooglePushMessaging implements PushMessaging {

    private static final String TAG = GooglePushMessaging.class.getSimpleName();

    @Override
    public void initialize(Context context) {
        MRGSLog.function();

        FirebaseApp.initializeApp(context);
    }

    @Override
    public String getToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        MRGSLog.vp(TAG + " getToken(), " + token);
        return token;
    }

}
