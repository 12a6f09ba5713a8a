// Stand-in for the Facebook Android SDK (facebook-share): not the real SDK.
package com.facebook.share;

public interface Sharer {
    /**
     * Lacks the SDK's getPostId(), so the post id cannot be read back.
     */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
