/*
 * A Function1 that runs a no-argument action and then closes an InfoDialog if it is still showing,
 * returning Unit. EventConsumer wraps it as a Consumer in its cases 6 and 8.
 */
package app.util2;

import android.app.Dialog;

import app.dialog.InfoDialog;

import com.lorrotor.ralnolix.api.http.response.base.Optional;

import kotlin.jvm.functions.Function1;

public final class DialogDismisser implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final app.callback.Callback2 action;
    public final InfoDialog dialog;

    public DialogDismisser(app.callback.Callback2 action, InfoDialog infoDialog, int i) {
        this.$r8$classId = i;
        this.action = action;
        this.dialog = infoDialog;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.$r8$classId;
        // The argument must be an Optional or null, or the cast throws. Its contents are not read
        // after that.
        Optional optional = (Optional) obj;
        switch (i) {
            case 0:
                this.action.invoke();
                Dialog dialog = this.dialog;
                // isShowing guards the dismiss, so a dialog that is already closed is left alone.
                // Both id branches do exactly the same thing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    break;
                }
                break;
            default:
                this.action.invoke();
                Dialog dialog2 = this.dialog;
                if (dialog2.isShowing()) {
                    dialog2.dismiss();
                    break;
                }
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
