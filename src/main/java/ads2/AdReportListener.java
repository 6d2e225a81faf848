package ads2;

/**
 * Every callback takes the ad data string first. onRevenue also passes a user id.
 */
public interface AdReportListener {
    void onEcpmUpload(String adData, double ecpmValue);
    void onPriceUpload(String adData, double price);
    void onStrategyUpload(String adData, String metadata);
    void onSlotReady(String adData);
    void onRequest(String adData, double price);
    void onFill(String adData, double price);
    void onExpose(String adData, double price);
    void onRevenue(String adData, String userId, double revenue);
}
