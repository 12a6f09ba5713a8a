// Stand-in for the myTarget SDK: reports a problem with an ad response. The stand-in writes it to the log and
// sends nothing. Both builder forms (type/message/slotId/url and create/with...) are in use; not
// the real SDK.
package com.my.target;

import android.content.Context;

class ErrorLogger {

    private final String type;
    private String message;
    private int slotId;
    private String bannerId;
    private String url;

    private ErrorLogger(String type) {
        this.type = type;
    }

    static ErrorLogger type(String type) {
        return new ErrorLogger(type);
    }

    static ErrorLogger create(String type) {
        return new ErrorLogger(type);
    }

    ErrorLogger message(String message) {
        this.message = message;
        return this;
    }

    ErrorLogger withMessage(String message) {
        return message(message);
    }

    ErrorLogger slotId(int slotId) {
        this.slotId = slotId;
        return this;
    }

    ErrorLogger withSlotId(int slotId) {
        return slotId(slotId);
    }

    ErrorLogger withBannerId(String bannerId) {
        this.bannerId = bannerId;
        return this;
    }

    ErrorLogger url(String url) {
        this.url = url;
        return this;
    }

    ErrorLogger withUrl(String url) {
        return url(url);
    }

    void send(Context context) {
        Logger.log("[ErrorLogger] " + type + ": " + message + " (slot " + slotId + ", banner " + bannerId + ", " + url + ")");
    }
}
