/*
 * Mutable snapshot of download progress passed to DownloadListener.onProgress; toString prints all
 * three fields for logging.
 */
package app.download;

public class DownloadProgress {

    public int progress;
    public long currentSize;
    /**
     * Set to -1 when the length is unknown; percent then stays 0 until a final report of 100.
     */
    public long totalSize;

    public DownloadProgress(int progress, long currentSize, long totalSize) {
        this.progress = progress;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public String toString() {
        return "Progress{" +
                "progress=" + progress +
                ", currentSize=" + currentSize +
                ", totalSize=" + totalSize +
                '}';
    }
}
