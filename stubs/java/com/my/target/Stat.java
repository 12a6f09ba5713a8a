// Stand-in for the myTarget SDK: a statistics link of a banner (type, URL); not the real SDK.
package com.my.target;

public class Stat {

    private final String type;
    private final String url;

    public Stat(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }
}
