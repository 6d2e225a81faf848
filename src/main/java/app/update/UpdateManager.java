/*
 * Coordinates the in-app update flow: it shows the prompt, downloads the APK and launches the
 * system installer. showUpdateDialog stores the URL and activity and shows UpdateDialog with this
 * object as its click listener. A confirm click installs the existing file if it is complete and
 * otherwise starts a download through Downloader. The default downloadListener receives events on
 * OkHttp's background threads and forwards percent values as messages to MainHandler on the main
 * looper, which updates the dialog's progress bar. A download counts as complete when the file
 * exists and its URL matches the one stored under Downloader.LAST_DOWNLOAD_URL.
 */
package app.update;

import popup.core.Logger;
import popup.core.PreferenceCache;
import popup.lifecycle.ActivityTracker;

import app.download.DownloadListener;
import app.download.DownloadProgress;
import app.download.Downloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.mdldjj.games.lib_pops.R;
import com.mdldjj.games.lib_pops.activity.UpdateActivity;

import java.io.File;

public class UpdateManager implements View.OnClickListener {

    /**
     * Single shared instance, created when the class loads.
     */
    public static volatile UpdateManager instance = new UpdateManager();
    /**
     * 当前下载链接
     */
    public String url;
    /**
     * Set by showUpdateDialog and used by installApk to start the installer.
     */
    public Context context;
    /**
     * Non-null while a prompt is open; once it is cleared, the default listener ignores start,
     * progress and success events.
     */
    public Dialog dialog = null;
    /**
     * 状态监听
     */
    public ActivityTracker.Callback listener;
    public Handler handler;
    public Downloader downloader;

    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onSuccess(String string) {
            // A download that finishes after the dialog was dismissed does not trigger
            // installation.
            if (dialog == null || TextUtils.isEmpty(string)) {
                return;
            }
            installApk(new File(string));
        }

        @Override
        public void onProgress(DownloadProgress progress) {
            Logger.debugWithTag("下载进度", "进度：" + progress.getProgress() + "(" + progress.getCurrentSize() + "/" + progress.getTotalSize() + ")");
            if (dialog == null) {
                return;
            }
            // Posted to the main thread because views may only be touched there; what=0 is the
            // only message type, and arg1 carries the percent.
            Message message = new Message();
            message.what = 0;
            message.arg1 = progress.getProgress();
            handler.sendMessage(message);
        }

        @Override
        public void onError(Throwable throwable) {
            // dismissDialog clears dialog, which also stops further progress and install handling.
            dismissDialog();
        }

        @Override
        public void onStart() {
            if (dialog == null) {
                return;
            }
            // Sending percent 0 shows the bar at zero and disables the button as soon as the
            // download begins.
            Message message = new Message();
            message.what = 0;
            message.arg1 = 0;
            handler.sendMessage(message);
        }
    };

    public UpdateManager() {
        handler = new MainHandler(Looper.getMainLooper());
        downloader = new Downloader();
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference is what makes the default listener ignore later events.
            dialog = null;
        }
    }

    public void download(String url) {
        downloadWithListener(url, null);
    }

    /**
     * An empty URL does nothing. A file that is already complete is reported through
     * listener.onSuccess without any request, so with a null listener that case produces no
     * callback.
     */
    public void downloadWithListener(String url, DownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 下载完成， callback.onSuccess() 回调
        if (isDownloaded(url)) {
            if (listener != null) {
                listener.onSuccess(downloader.getFilePath(url));
            }
            return;
        }

        // 请求下载
        this.url = url;
        // Downloader ignores the call if this URL is already in flight.
        downloader.download(url, listener == null ? downloadListener : listener);
    }

    public boolean isDownloaded(String url) {
        if (!TextUtils.isEmpty(url)) {
            String filePath = downloader.getFilePath(url);
            File apkFile = null;
            if (!TextUtils.isEmpty(filePath)) {
                apkFile = new File(filePath);
            }
            // Existence alone is not enough: a partial file from an interrupted download also
            // exists, but the stored last URL is only written after a full write.
            return apkFile != null && apkFile.exists() && isLastDownloadUrl(url);
        }
        return false;
    }

    /**
     * Missing files are ignored. The prompt is dismissed first, then the installer starts in a new
     * task. Any failure while building the URI or starting the activity is caught and printed, so
     * nothing reaches the caller.
     */
    public void installApk(File file) {
        if (!file.exists()) {
            return;
        }
        dismissDialog();
        Logger.errorWithTag("TMX", "system_update_start_jump");
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String filePath = file.getPath();//file是需要安装的App
                File mAppFile = new File(filePath);
                String packageName = ActivityTracker.getInstance().getContext().getPackageName();
                String authority = packageName + ".fileprovider";
                uri = FileProvider.getUriForFile(context, authority, mAppFile);//第二个参数需要和清单文件中的provider中的authorities保持一致
            } else {
                uri = Uri.parse("file://" + file.toString());
            }
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
            Logger.errorWithTag("TMX", "system_update_jumped");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isLastDownloadUrl(String url) {
        String lastDownloadUrl = PreferenceCache.getDefault().getString(Downloader.LAST_DOWNLOAD_URL);
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(lastDownloadUrl) && url.equals(lastDownloadUrl);
    }

    public void showUpdateDialog(Activity activity, String url, String title, String desc, String buttonTitle) {
        // Only URLs starting with http are accepted, which includes https; otherwise no dialog is
        // shown.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        // An empty title, description or button text falls back to a fixed default.
        if (TextUtils.isEmpty(title)) {
            title = "发现新版本";
        }

        if (TextUtils.isEmpty(desc)) {
            desc = "请更新最新版本，清理效率提升56%，点击确认立即升级。";
        }

        if (TextUtils.isEmpty(buttonTitle)) {
            buttonTitle = "确认";
        }

        this.url = url;
        this.context = activity;
        dialog = UpdateDialog.createDialog(activity, title, desc, buttonTitle, this);
        // When the prompt is shown from UpdateActivity, dismissing the dialog also finishes that
        // activity.
        if (activity instanceof UpdateActivity) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (context instanceof UpdateActivity) {
                        ((UpdateActivity) context).finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel reports onFailure and closes the dialog; any other view is treated as the update
        // button.
        if (v.getId() == R.id.update_cancle) {
            if (listener != null) {
                listener.onFailure();
            }
            dismissDialog();
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
            String filePath = downloader.getFilePath(url);
            File apkFile = null;
            if (!TextUtils.isEmpty(filePath)) {
                apkFile = new File(filePath);
            }
            // Uses the same completeness check as isDownloaded; otherwise download(url) starts or
            // resumes with the default listener, so progress appears in the still-open dialog.
            if (apkFile != null && apkFile.exists() && isLastDownloadUrl(url)) {
                installApk(apkFile);
            } else {
                download(url);
            }
        }
    }

    /**
     * Runs on the main looper and forwards arg1 to UpdateDialog.updateProgress, which ignores
     * values outside 0 to 100.
     */
    public class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            UpdateDialog.updateProgress(message.arg1);
        }
    }

}
