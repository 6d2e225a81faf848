/* Stand-in for the vivo ad SDK (com.vivo.mobilead), an ad service that is not rebuilt: only the members this app calls. */
package com.vivo.mobilead.model;

public class VAdConfig {
    private String mediaId;
    private boolean debug;
    private VCustomController customController;

    public String getMediaId() {
        return mediaId;
    }

    public static class Builder {
        private final VAdConfig config = new VAdConfig();

        public Builder setMediaId(String mediaId) {
            config.mediaId = mediaId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setCustomController(VCustomController controller) {
            config.customController = controller;
            return this;
        }

        public VAdConfig build() {
            return config;
        }
    }
}
