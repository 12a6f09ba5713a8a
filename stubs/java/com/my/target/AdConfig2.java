// Stand-in for the myTarget SDK: the config of one ad request (slot and format); not the real SDK.
package com.my.target;

public class AdConfig2 {

    private final int slotId;
    private final String format;

    public AdConfig2(int slotId, String format) {
        this.slotId = slotId;
        this.format = format;
    }

    public int getSlotId() {
        return slotId;
    }

    public String getFormat() {
        return format;
    }
}
