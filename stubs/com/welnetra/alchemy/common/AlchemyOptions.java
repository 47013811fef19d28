/*
 * Stand-in for the push client's options (outside code that can't be had here).
 */
package com.welnetra.alchemy.common;

public final class AlchemyOptions {
    final String appId;
    final String channel;
    final String serverUrl;

    private AlchemyOptions(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
        serverUrl = builder.serverUrl;
    }

    public static Builder newBuilder(String appId) {
        return new Builder(appId);
    }

    public static final class Builder {
        private final String appId;
        private String channel;
        private String serverUrl;

        private Builder(String appId) {
            this.appId = appId;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public AlchemyOptions build() {
            return new AlchemyOptions(this);
        }
    }
}
