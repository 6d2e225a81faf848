/*
 * Callbacks keyed by SDK type for a video ad: failure, no fill, show, click, start, completion and
 * close. Most of them also carry a price.
 */
package ads2;

/**
 * 广告视频监听。
 */
public interface AdVideoListener {
    void onAdFailed(String sdkType);
    void onAdClick(String sdkType, double price);
    void onAdShow(String sdkType, double price);
    void onNoAd(String sdkType);
    void onVideoComplete(String sdkType, double price);
    void onVideoStart(String sdkType, double price);
    void onAdClose(String sdkType, double price);
}
