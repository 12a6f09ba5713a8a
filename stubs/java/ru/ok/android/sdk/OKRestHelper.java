// Stand-in for the Odnoklassniki (OK) Android SDK: not the real SDK. sdkInit opens the SDK session, which the
// stand-in has as soon as the user is signed in.
package ru.ok.android.sdk;

import android.content.Context;

import java.io.IOException;

public class OKRestHelper {
    private final Odnoklassniki ok;

    public OKRestHelper(Odnoklassniki ok) {
        this.ok = ok;
    }

    public boolean sdkInit(Context context) throws IOException {
        return ok.hasTokens();
    }
}
