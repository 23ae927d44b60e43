/*
 * Handles a click by flipping a boolean preference, posting an UPDATE_HOME_FRAGMENT event with
 * mode "multi" on the default EventBus, and then dismissing the popup.
 */
package app.text2;

import org.greenrobot.eventbus.EventBus;

import android.view.View;
import android.widget.PopupWindow;

import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;
import com.lorrotor.ralnolix.ui.fragment.HomeFragment;

import app.util2.Preference;

public final class PopupToggleClickListener implements View.OnClickListener {
    public final PopupWindow popupWindow;
    public final Preference settings;
    public final int mode;

    public PopupToggleClickListener(PopupWindow popupWindow, Preference settings, int mode) {
        this.mode = mode;
        this.popupWindow = popupWindow;
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        // Every mode flips the preference through entry 6 of HomeFragment.prefProperties.
        switch(this.mode) {
            default:
                kotlin.reflect.KProperty[] homeDelegates = HomeFragment.prefProperties;
                kotlin.reflect.KProperty homeDelegate = homeDelegates[6];

                // The stored value must be a non-null Boolean, since the cast and the negation
                // unbox it.
                this.settings.setValue(homeDelegate, !(Boolean)this.settings.getValue(homeDelegate));

                EventMsg msg_2 = new EventMsg();
                msg_2.setMode("multi");
                msg_2.setAction(Action.UPDATE_HOME_FRAGMENT);
                // Posted after the preference is written, so subscribers that handle the event
                // read the new value.
                EventBus.getDefault().post(msg_2);
                this.popupWindow.dismiss();
                break;

        }

    }
}
