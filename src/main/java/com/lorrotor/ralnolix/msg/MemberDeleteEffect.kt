/*
 * QMUI effect whose only payload is a non-null UID string.
 */
package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect

class MemberDeleteEffect(val UID: String) : Effect()
