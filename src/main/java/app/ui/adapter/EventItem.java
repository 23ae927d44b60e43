package app.ui.adapter;

import com.lorrotor.ralnolix.bean.EventBean;

/**
 * Wrapper that pairs an [EventBean] with an int value that starts at 1.
 */
public final class EventItem {

    /**
     * Fixed at construction; only index may change afterwards.
     */
    public final EventBean event;

    public int index;

    public EventItem(EventBean event) {

        this.event = event;
        this.index = 1;
    }

    public final EventBean getEvent() {
        return event;
    }
}
