// Stand-in for the myTarget SDK: the base of a parsed ad section (its HTML wrapper and raw JSON); not the real SDK.
package com.my.target;

import org.json.JSONObject;

public abstract class Section {

    private String html;
    private JSONObject rawData;

    protected Section() {
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }
}
