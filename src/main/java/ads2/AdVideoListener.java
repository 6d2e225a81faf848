package ads2;

/**
 * 广告视频监听。
 */
public interface AdVideoListener {
    /**
     * Every callback receives the SDK type string as its first argument.
     */
    void onVideoStart(String sdkType);
    void onVideoPlaying(String sdkType, double progress);
    void onVideoPaused(String sdkType, double price);
    void onVideoComplete(String sdkType);
    void onVideoSkipped(String sdkType, double price);
    void onVideoProgress(String sdkType, double price);
    void onVideoVolume(String sdkType, double price);
}
