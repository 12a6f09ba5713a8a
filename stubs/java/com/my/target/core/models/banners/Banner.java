// Stand-in for the myTarget SDK: a banner of an ad section (its id, view settings and statistics); not the
// real SDK.
package com.my.target.core.models.banners;

import com.my.target.StatHolder;

public class Banner {

    private String id;
    private final ViewSettings viewSettings = new ViewSettings();
    private final StatHolder statHolder = new StatHolder();

    protected Banner() {
    }

    public static Banner newBanner() {
        return new Banner();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    public StatHolder getStatHolder() {
        return statHolder;
    }

    /** How the banner is drawn; its view type is e.g. "html". */
    public static class ViewSettings {

        private String viewType;

        public String getViewType() {
            return viewType;
        }

        public void setViewType(String viewType) {
            this.viewType = viewType;
        }
    }
}
