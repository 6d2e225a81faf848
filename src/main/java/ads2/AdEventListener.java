/*
 * Callback contract for ad lifecycle events: load, show, click, close, failure and reward. Every
 * callback receives an AdInfo value object carrying the ad type, slot id, price, position,
 * platform name and extra text.
 */
package ads2;

/**
 * 广告事件监听接口。
 * 通过 AdsManager.getInstance().setAdListener(...) 设置。
 */
public interface AdEventListener {
    // 广告类型枚举
    enum AdType {
        /**
         * The constants add no behaviour; they only label an AdInfo through setAdType, and a
         * listener reads them back with getAdType.
         */
        AD_BANNER,           // Banner广告
        AD_NATIVE,           // Native广告
        AD_INTERACTION,      // 插页广告
        AD_FULLVIDEO,        // 全屏视频广告
        AD_REWARD,           // 激励视频广告
        AD_SPLASH            // 开屏广告
    }

    /**
     * 广告加载成功
     */
    void onAdLoaded(AdInfo adInfo);

    /**
     * 广告展示
     */
    void onAdShown(AdInfo adInfo);

    /**
     * 广告点击
     */
    void onAdClicked(AdInfo adInfo);

    /**
     * 广告关闭
     */
    void onAdClosed(AdInfo adInfo);

    /**
     * 广告加载失败
     */
    void onAdFailed(AdInfo adInfo);

    /**
     * 激励广告奖励发放（仅激励视频广告）
     */
    void onAdRewarded(AdInfo adInfo);

    /**
     * 广告信息类，用于封装广告回调数据。
     */
    class AdInfo {
        /**
         * Stays null until setAdType is called. The string fields below start as empty strings
         * instead, so their getters return "" rather than null unless a setter stores null.
         */
        private AdType adType;
        private String slotId = "";
        /**
         * Price and position default to zero until their setters run.
         */
        private double price;
        private int position;
        private String platformName = "";
        private String extra = "";

        public void setPlatformName(String platformName) {
            this.platformName = platformName;
        }

        public double getPrice() {
            return price;
        }

        public AdType getAdType() {
            return adType;
        }

        public String getSlotId() {
            return slotId;
        }

        public int getPosition() {
            return position;
        }

        public String getPlatformName() {
            return platformName;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setAdType(AdType adType) {
            this.adType = adType;
        }
    }
}
