/*
 * Handles results for EventPresenter's event list. Modes 0, 1 and 3 treat the value as a Throwable
 * and show an error message. Mode 2 and any other mode treat it as an Optional holding an
 * ArrayList of events. Each list first goes through the presenter's removeDuplicateEvents; mode 2
 * then delivers it with onResultsReady, the remaining modes with onItemsChanged. No path here
 * hides a loading indicator.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.bean.EventBean;

import java.util.ArrayList;

import app.base.ListCallback;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResultHandler implements Function1 {

    public final EventPresenter presenter;
    /**
     * 0, 1 and 3 choose error handling, 2 the result list, and anything else the changed-items
     * list.
     */
    public final int mode;

    public ResultHandler(EventPresenter eventPresenter, int handlerMode) {
        this.mode = handlerMode;
        this.presenter = eventPresenter;
    }

    @Override
    public final Object invoke(Object responseOptional) {
        int mode = this.mode;
        if (mode == 0) {
            Throwable error = (Throwable) responseOptional;
            EventPresenter eventPresenter = this.presenter;
            // An API error shows its display message. Any other error is printed, logged and
            // replaced by the localized unknown-error text.
            if (error instanceof ApiException) {
                ListCallback callback = (ListCallback) eventPresenter.view;
                if (callback != null) {
                    String msg = ((ApiException) error).getDisplayMessage();
                    callback.showErrorMessage(msg);
                }
            } else {
                Logger2 logger = Logger2.instance;
                String tag = eventPresenter.tag;
                error.printStackTrace();
                // String.valueOf turns a null message into the text "null", so the logger never
                // receives null.
                String logText = String.valueOf(error.getMessage());
                logger.getClass();
                Logger2.error(tag, logText);
                // When the view is detached the error is still logged but not shown.
                ListCallback callback = (ListCallback) eventPresenter.view;
                if (callback != null) {
                    String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    callback.showErrorMessage(text);
                }
            }
            return Unit.INSTANCE;
        }

        // Same steps as mode 0.
        if (mode == 1) {
            Throwable error = (Throwable) responseOptional;
            EventPresenter eventPresenter = this.presenter;
            if (error instanceof ApiException) {
                ListCallback callback = (ListCallback) eventPresenter.view;
                if (callback != null) {
                    String msg = ((ApiException) error).getDisplayMessage();
                    callback.showErrorMessage(msg);
                }
            } else {
                Logger2 logger = Logger2.instance;
                String tag = eventPresenter.tag;
                error.printStackTrace();
                String logText = String.valueOf(error.getMessage());
                logger.getClass();
                Logger2.error(tag, logText);
                ListCallback callback = (ListCallback) eventPresenter.view;
                if (callback != null) {
                    String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    callback.showErrorMessage(text);
                }
            }
            return Unit.INSTANCE;
        }

        if (mode == 2) {
            // The list is cast directly from the Optional's content, so this mode must receive an
            // Optional holding an ArrayList.
            ArrayList eventNotices = (ArrayList) ((Optional) responseOptional).get();
            EventPresenter eventPresenter = this.presenter;
            ListCallback callback = (ListCallback) eventPresenter.view;
            if (callback != null) {
                // removeDuplicateEvents runs only when a view is attached, and the view sees its
                // output rather than the raw list.
                callback.onResultsReady(eventPresenter.removeDuplicateEvents(eventNotices));
            }
            return Unit.INSTANCE;
        }

        // Same error handling as modes 0 and 1.
        if (mode == 3) {
            Throwable error = (Throwable) responseOptional;
            EventPresenter eventPresenter = this.presenter;
            if (error instanceof ApiException) {
                ListCallback callback = (ListCallback) eventPresenter.view;
                if (callback != null) {
                    String msg = ((ApiException) error).getDisplayMessage();
                    callback.showErrorMessage(msg);
                }
            } else {
                Logger2 logger = Logger2.instance;
                String tag = eventPresenter.tag;
                error.printStackTrace();
                String logText = String.valueOf(error.getMessage());
                logger.getClass();
                Logger2.error(tag, logText);
                ListCallback callback = (ListCallback) eventPresenter.view;
                if (callback != null) {
                    String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    callback.showErrorMessage(text);
                }
            }
            return Unit.INSTANCE;
        }

        // Reached by every mode other than 0 to 3, including negative ones.
        ArrayList eventNotices = (ArrayList) ((Optional) responseOptional).get();
        EventPresenter eventPresenter = this.presenter;
        // A one-item list logs that event's timestamp at error level, as "eventBean: " followed by
        // the timestamp. Lists of zero or two or more items log nothing here.
        if (eventNotices.size() == 1) {
            Logger2 logger = Logger2.instance;
            StringBuilder sb = new StringBuilder();
            String tag = eventPresenter.tag;
            sb.append("eventBean: ");
            sb.append(((EventBean) eventNotices.get(0)).getTimestamp());
            String msg = sb.toString();
            logger.getClass();
            Logger2.error(tag, msg);
        }
        ListCallback eventView = (ListCallback) eventPresenter.view;
        if (eventView != null) {
            // On this path onItemsChanged, not onResultsReady, receives the deduplicated list.
            eventView.onItemsChanged(eventPresenter.removeDuplicateEvents(eventNotices));
        }
        return Unit.INSTANCE;
    }
}
