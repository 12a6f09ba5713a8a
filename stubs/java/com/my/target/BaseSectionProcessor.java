// Stand-in for the myTarget SDK: the base of the processors that get a parsed section ready to show;
// not the real SDK.
package com.my.target;

import android.content.Context;

abstract class BaseSectionProcessor {

    /** The section when it is ready to show, else null. */
    public abstract Section prepareImages(Section section, AdConfig2 config, Context context);
}
