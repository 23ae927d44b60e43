package app.mvp;

import com.lorrotor.ralnolix.base.BaseRnActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Shows (kind 1) or hides (kind 0) the React Native activity's loading dialog; posted to the UI
 * thread around a request.
 */
public final class LoadingRunnable implements Runnable {
    public final BaseRnActivity activity;
    public final int kind;

    public LoadingRunnable(BaseRnActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        QMUITipDialog dialog = this.activity.getTipDialog();
        if (dialog == null) {
            return;
        }
        if (this.kind == 1) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }
}
