package app.message

import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import org.greenrobot.eventbus.EventBus

/** Sets the action on a message and posts the event on the default EventBus. */
object EventPoster {
    @JvmStatic
    fun setActionAndPost(msg: EventMsg, action: Action, event: Any) {
        msg.action = action
        EventBus.getDefault().post(event)
    }

    @JvmStatic
    fun post(msg: EventMsg, action: Action, event: Any) = setActionAndPost(msg, action, event)
}
