// Stand-in for the games-service SDK (MRGS): the map that carries server data, push payloads and
// parsed JSON; not the real SDK.
package ru.pelraro.mrgservice;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object> {
}
