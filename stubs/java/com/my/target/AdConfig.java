// Stand-in for the myTarget SDK: the request config common to a slot (its URL and the extra configs that
// a response adds); not the real SDK.
package com.my.target;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {

    private final String url;
    private final List<AdConfig> additionalData = new ArrayList<>();

    public AdConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addAdditionalData(AdConfig config) {
        additionalData.add(config);
    }
}
