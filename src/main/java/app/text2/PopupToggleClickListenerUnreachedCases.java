package app.text2;

import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpHomeFragment;

// Case blocks moved verbatim out of PopupToggleClickListener.accept/invoke: mode 0 serves SpHomeFragment, which is missing and which nothing opens (only the excluded SpHomeClickHandler builds mode 0)
class PopupToggleClickListenerUnreachedCases {
            case 0:
                kotlin.reflect.KProperty[] delegates = SpHomeFragment.prefs;
                kotlin.reflect.KProperty delegate = delegates[5];

                // A null or non-Boolean stored value makes the cast and unboxing throw before
                // anything is saved.
                this.settings.setValue(delegate, !(Boolean)this.settings.getValue(delegate));

                EventMsg msg = new EventMsg();
                msg.setMode("multi");
                msg.setAction(Action.UPDATE_HOME_FRAGMENT);
                EventBus.getDefault().post(msg);
                // The popup is closed only after the event is posted, so it stays open if posting
                // throws.
                this.popupWindow.dismiss();
                return;
}
