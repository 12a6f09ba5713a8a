// Stand-in for the Facebook Android SDK (facebook-share): not the real SDK.
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;

    private GameRequestContent(Builder builder) {
        message = builder.message;
    }

    /**
     * Only the message; the SDK builder also takes recipients, title and data.
     */
    public static class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
