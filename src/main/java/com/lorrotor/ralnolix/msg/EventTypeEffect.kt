package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect
import g4.EventTypes

/**
 * Effect carrying an event type; receivers must accept null.
 */
class EventTypeEffect(val event: EventTypes.EventType?) : Effect()
