/*
 * Callbacks keyed by image URL for request, result, play and completion, plus a render step that
 * hands over the view and its click value.
 */
package ads2;

import android.view.View;

public interface AdRenderListener {
    void onAdRequest(String imageUrl);
    void onAdSuccess(String imageUrl);
    void onAdFail(String imageUrl);
    void onAdPlay(String imageUrl, String text);
    void onAdComplete(String imageUrl);
    void onAdRender(View carouselImage, String click);
}
