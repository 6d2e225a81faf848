package ads2;

/**
 * Every callback takes the platform name first. onReward also passes a user id.
 */
public interface AdReportListener {
    void onPlayCancel(String platformName, double ecpmValue);
    void onPlayEnd(String platformName, double price);
    void onAdFailed(String platformName, String errorMsg);
    void onAdLoaded(String platformName);
    void onAdShow(String platformName, double price);
    void onAdClose(String platformName, double price);
    void onAdClick(String platformName, double price);
    void onReward(String platformName, String userId, double revenue);
}
