/*
 * Runnable that moves keyboard focus into a WaterAmountDialog's input field and opens the soft
 * keyboard, but only if the dialog is still showing when run executes. It keeps the dialog and a
 * mode number. The mode-0 branch, the mode-1 branch and the branch for every other value run the
 * same steps, so mode does not change the outcome.
 */
package app.device.hcs008frf;

import app.dialog.WaterAmountDialog;

import com.lorrotor.ralnolix.base.BaseFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment;
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment;

public final class FocusEditTextTask implements Runnable {
    public final WaterAmountDialog dialog;

    public FocusEditTextTask(WaterAmountDialog dialog, BaseFragment fragment, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    public final int mode;

    @Override
    public final void run() {
        if(mode != 0) {
            if(mode != 1) {
                int defaultValue = 0;
                // The task can run after the dialog has been dismissed; in that case nothing is
                // touched and the keyboard stays closed.
                if(dialog.isShowing()) {
                    // Both focusable flags are set before requestFocus because, in touch mode,
                    // Android grants focus only to a view that is focusable in touch mode.
                    dialog.getInputEdit().setFocusable(true);
                    dialog.getInputEdit().setFocusableInTouchMode(true);
                    // Selecting all the current text means the user's first keystroke replaces the
                    // old amount instead of being appended to it.
                    dialog.getInputEdit().selectAll();
                    dialog.getInputEdit().requestFocus();
                    BaseFragment.Companion.showKeyboard(dialog.getInputEdit());
                }
            } else {
                int defaultFlag = 0;
                if(dialog.isShowing()) {
                    dialog.getInputEdit().setFocusable(true);
                    dialog.getInputEdit().setFocusableInTouchMode(true);
                    dialog.getInputEdit().selectAll();
                    dialog.getInputEdit().requestFocus();
                    BaseFragment.Companion.showKeyboard(dialog.getInputEdit());
                }
            }
        } else {
            int defaultValue = 0;
            if(dialog.isShowing()) {
                dialog.getInputEdit().setFocusable(true);
                dialog.getInputEdit().setFocusableInTouchMode(true);
                dialog.getInputEdit().selectAll();
                dialog.getInputEdit().requestFocus();
                BaseFragment.Companion.showKeyboard(dialog.getInputEdit());
            }
        }
    }
}
