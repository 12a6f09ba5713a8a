// Stand-in for the myTarget SDK: the parser of a slider section's own settings; the in-tree PromoSectionParser
// reads those itself, so the stand-in holds nothing. Not the real SDK.
package com.my.target.core.parsers;

public class InterstitialSliderParser {

    public static InterstitialSliderParser newParser() {
        return new InterstitialSliderParser();
    }
}
