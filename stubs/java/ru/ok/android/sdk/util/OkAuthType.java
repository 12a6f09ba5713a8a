// Stand-in for the Odnoklassniki (OK) Android SDK: not the real SDK.
package ru.ok.android.sdk.util;

public enum OkAuthType {
    ANY
}
