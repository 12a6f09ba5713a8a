// Stand-in for the myTarget SDK: the base of the section parsers. A parser overrides the form that its
// ad format uses: parseSection (with the slot's config) or parse (with the ad config); the other
// answers null. Not the real SDK.
package com.my.target;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseSectionParser<T extends Section> {

    public Section parseSection(String body, AdConfig adConfig, Section section, SlotConfig slotConfig, Context context) {
        return null;
    }

    public Section parse(String body, AdConfig commonConfig, Section section, AdConfig2 adConfig2, Context context) {
        return null;
    }

    /** The body as a JSON object; null (logged) when it is not one. */
    protected JSONObject parseJson(String body, Context context) {
        try {
            return new JSONObject(body);
        } catch (JSONException | NullPointerException e) {
            Logger.log("[BaseSectionParser] not a JSON object: " + e.getMessage());
            return null;
        }
    }

    protected JSONObject loadJson(String body, Context context) {
        return parseJson(body, context);
    }

    /** Whether the body is a VAST document rather than JSON. */
    protected boolean isVast(String body) {
        return body != null && body.contains("<VAST");
    }
}
