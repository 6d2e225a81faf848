package app.download;

// 下载回调
public interface DownloadListener {

    //下载开始
    void onStart();

    //下载成功
    void onSuccess(String path);

    //下载进度
    void onProgress(DownloadProgress progress);

    //下载失败
    void onError(Throwable throwable);
}
