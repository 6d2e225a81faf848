package ads2;

/**
 * Every callback takes the SDK type first.
 */
public interface AdStatsListener {
    void onAdLoad(String sdkType, double loadSec);
    void onAdShow(String sdkType, double showSec);
    void onAdClick(String sdkType, double clickSec);
    void onAdRevenue(String sdkType, String slotName, double revenue);
    void onAdError(String sdkType, String errorMsg);
}
