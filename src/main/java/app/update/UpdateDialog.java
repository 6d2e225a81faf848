/*
 * Builds the update prompt dialog and updates its progress bar. createDialog inflates the layout,
 * sizes the window to the full screen width, wires the update and cancel views to one click
 * listener, and stores the button and progress bar in static fields. updateProgress later drives
 * those fields, so it always affects the most recently created dialog. Keys and outside touches
 * can't dismiss the dialog; only its own controls can.
 */
package app.update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mdldjj.games.lib_pops.R;

public class UpdateDialog {

    /**
     * Overwritten by each createDialog call; updateProgress does nothing until progressBar is set.
     */
    public static TextView updateButton;
    public static ProgressBar progressBar;

    public static void updateProgress(int progress) {
        if (progressBar == null) {
            return;
        }
        // Values outside 0 to 100 are ignored; any value in range shows the bar and disables the
        // button while progress is shown.
        if (progress >= 0 && progress <= 100) {
            if (updateButton != null) {
                updateButton.setEnabled(false);
            }
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
            if (updateButton != null) {
                updateButton.setText("更新中...");
            }
        }
        // At 100 the label switches to the installing text, which overrides the text set just
        // above.
        if (progress == 100) {
            if (updateButton != null) {
                updateButton.setText("正在安装...");
            }
        }
    }

    public static Dialog createDialog(Activity context, String title, String desc, String buttonTitle, View.OnClickListener listener) {
        // 初始化一个自定义的Dialog
        final Dialog dialog = new Dialog(context, R.style.UpdateVersionCompatDialogTheme);
        // 加载对话框布局文件
        final View view = View.inflate(context, R.layout.pops_dialog_update, null);
        // 设置对话框内容视图
        dialog.setContentView(view);
        // 窗口居中且去掉内边距
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        //获得窗口属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置窗口宽度为充满全屏
        Application app = context.getApplication();
        if (app != null) {
            // getRealSize includes areas covered by system bars such as virtual navigation keys,
            // so the width is the full physical screen width.
            Display d = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point outPoint = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 可能有虚拟按键的情况
                d.getRealSize(outPoint);
            } else {
                d.getSize(outPoint);
            }
            // If the Application is null, the width keeps the theme's default.
            lp.width = outPoint.x;
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        updateButton = view.findViewById(R.id.update_btn);
        progressBar = view.findViewById(R.id.pb_dialog_progress);
        updateButton.setText(buttonTitle);
        updateButton.setOnClickListener(listener);
        // Cancel shares the same listener, and UpdateManager.onClick tells the two views apart by
        // view id.
        view.findViewById(R.id.update_cancle).setOnClickListener(listener);

        ((TextView) view.findViewById(R.id.update_title)).setText(title);
        ((TextView) view.findViewById(R.id.update_desc)).setText(desc);
        // Returning true consumes every key event, including Back, so keys never close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Showing is skipped on a finishing activity, but the unshown dialog is still returned.
        if (!context.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
