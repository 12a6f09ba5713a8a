// Stand-in for the myTarget SDK: where the real SDK registers its parsers before use. The stand-in's parsers
// need no registration; not the real SDK.
package com.my.target.core.parsers;

public class ParserRegistry {

    public static void initialize() {
    }
}
