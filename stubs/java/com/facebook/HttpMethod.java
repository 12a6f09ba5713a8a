// Stand-in for the Facebook Android SDK (facebook-core): not the real SDK.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
