/*
 * Adapts the HMS ads identifier client to the library's AdvertisingIdClient interface, wrapping
 * each HMS result in HuaweiInfo so callers get the common Info type.
 */
package ru.pelraro.mrgservice.internal.identifier.huawei;

import android.content.Context;

import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;

public class HuaweiAdvertisingIdClient implements AdvertisingIdClient {

    @Override
    public Info getAdvertisingIdInfo(Context context) throws Exception {
        return new HuaweiInfo(com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context));
    }

    /**
     * Its private constructor means instances come only from getAdvertisingIdInfo. Its getters
     * pass straight through to the wrapped HMS info.
     */
    public final static class HuaweiInfo implements Info {

        private com.huawei.hms.ads.identifier.AdvertisingIdClient.Info info;

        private HuaweiInfo(com.huawei.hms.ads.identifier.AdvertisingIdClient.Info info) {
            this.info = info;
        }

        @Override
        public String getId() {
            return info.getId();
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return info.isLimitAdTrackingEnabled();
        }

        @Override
        public String toString() {
            return "HuaweiInfo{" +
                    "info=" + info +
                    '}';
        }
    }
}
