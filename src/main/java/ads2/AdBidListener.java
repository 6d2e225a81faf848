/*
 * Callback contract for one ad id's bidding steps: start, success, failure, error and win.
 */
package ads2;

public interface AdBidListener {
    void onBidStart(String adId);
    void onBidSuccess(String adId, double price);
    void onBidFail(String adId, double reason);
    void onBidError(String adId, String errorMessage);
    void onBidWin(String adId, double price);
}
