/*
 * Receives ad outcomes from AdManager, each call carrying the placement string that the ad was
 * requested for.
 */
package network.callback;

public interface AdCallback {
    void onResult(boolean success, String placement);

    void onError(String placement);

    void onClick(String placement);

    void onClose(String placement);
}
