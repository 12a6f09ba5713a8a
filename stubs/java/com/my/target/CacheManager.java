// Stand-in for the myTarget SDK: the cache of downloaded media. The stand-in downloads nothing; not the
// real SDK.
package com.my.target;

import android.content.Context;

class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The path of the cached copy of the URL: always null, nothing is cached. */
    String fetch(String url, Context context) {
        return null;
    }
}
