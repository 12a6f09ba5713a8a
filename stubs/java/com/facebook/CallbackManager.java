// Stand-in for the Facebook Android SDK (facebook-core): not the real SDK. Routes activity results to the callbacks
// that LoginManager / ShareDialog / GameRequestDialog registered on it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
