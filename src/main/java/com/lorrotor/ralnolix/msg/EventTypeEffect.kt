/*
 * QMUI effect carrying an EventTypeItem; the item may be null.
 */
package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect
import app.device2.EventTypeItem

class EventTypeEffect(val event: EventTypeItem?) : Effect()
