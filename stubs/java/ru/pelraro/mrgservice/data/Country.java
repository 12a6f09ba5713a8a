// Stand-in for the games-service SDK (MRGS): the country that the geo request reports; not the real
// SDK.
package ru.pelraro.mrgservice.data;

import ru.pelraro.mrgservice.MRGSMap;

public class Country {

    private final String code;

    private Country(String code) {
        this.code = code;
    }

    /** Reads the "country" code; null when the map has none. */
    public static Country fromMap(MRGSMap map) {
        Object code = map.get("country");
        return code instanceof String ? new Country((String) code) : null;
    }

    public String getCode() {
        return code;
    }
}
