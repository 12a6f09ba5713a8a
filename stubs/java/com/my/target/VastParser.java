// Stand-in for the myTarget SDK: the VAST (video ad) parser. The stand-in reads no VAST: it finds no
// banners and no extra data; not the real SDK.
package com.my.target;

import android.content.Context;

import com.my.target.common.models.VideoData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class VastParser {

    private final List<VideoBanner<VideoData>> banners = new ArrayList<>();

    static VastParser newParser(AdConfig2 adConfig2, AdConfig adConfig, Context context) {
        return new VastParser();
    }

    void parse(String body) {
        Logger.log("[VastParser] VAST is not read by the stand-in");
    }

    List<VideoBanner<VideoData>> getBanners() {
        return banners;
    }

    JSONObject getExtraData() {
        return null;
    }
}
