/* Stand-in for the vivo ad SDK (com.vivo.mobilead), an ad service that is not rebuilt: only the members this app calls. */
package com.vivo.mobilead.unified.base;

public class AdParams {
    private String positionId;
    private int refreshIntervalSeconds;

    public String getPositionId() {
        return positionId;
    }

    public static class Builder {
        private final AdParams params = new AdParams();

        public Builder(String positionId) {
            params.positionId = positionId;
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            params.refreshIntervalSeconds = seconds;
            return this;
        }

        public AdParams build() {
            return params;
        }
    }
}
