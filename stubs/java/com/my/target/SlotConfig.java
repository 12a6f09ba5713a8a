// Stand-in for the myTarget SDK: the config of an ad slot (slot and format); not the real SDK.
package com.my.target;

public class SlotConfig {

    private final int slotId;
    private final String format;

    public SlotConfig(int slotId, String format) {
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
