// Stand-in for the Facebook Android SDK (facebook-share): not the real SDK. Base of the shareable contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
