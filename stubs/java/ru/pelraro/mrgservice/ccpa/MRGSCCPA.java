// Stand-in for the games-service SDK (MRGS): the CCPA part, as far as MRGSGDPRModule uses it:
// it fetches the player's country once (through the vendored CountryRequest) and keeps it; not the
// real SDK.
package ru.pelraro.mrgservice.ccpa;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.mrgservice.data.Country;
import ru.pelraro.mrgservice.request.CountryRequest;

public class MRGSCCPA {

    private static final String PREFS = "mrgs_ccpa";
    private static final String KEY_COUNTRY = "country";

    private static MRGSCCPA instance;

    private final SharedPreferences preferences;
    private boolean fetching;

    private MRGSCCPA(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized MRGSCCPA getInstance(Context context) {
        if (instance == null) {
            instance = new MRGSCCPA(context);
        }
        return instance;
    }

    /** Asks for the country unless one is stored or a request is running. */
    public void fetchCountyIfNeeded() {
        if (fetching || preferences.contains(KEY_COUNTRY)) {
            return;
        }
        fetching = true;
        new CountryRequest(new CountryRequest.ResponseListener() {
            @Override
            public void onCountryRequest(Country country) {
                fetching = false;
                if (country != null && country.getCode() != null) {
                    preferences.edit().putString(KEY_COUNTRY, country.getCode()).apply();
                }
            }
        }).execute();
    }
}
