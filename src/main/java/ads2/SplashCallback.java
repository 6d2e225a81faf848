/*
 * Declares the single method through which a splash request reports its result.
 */
package ads2;

/**
 * 开屏广告结果回调：the final result of one splash request.
 */
public interface SplashCallback {
    void onSplashResult(boolean success, String msg);
}
