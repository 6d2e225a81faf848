/*
 * Contract with a single callback that reports whether an ad operation succeeded.
 */
package ads2;

/**
 * 广告结果回调接口
 */
public interface AdResultListener {
    void onResult(boolean success);
}
