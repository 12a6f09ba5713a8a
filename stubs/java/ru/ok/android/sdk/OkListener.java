// Stand-in for the Odnoklassniki (OK) Android SDK: not the real SDK.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
