/*
 * QMUI effect holding one non-null UID string as its sole field.
 */
package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect

class OwnerTransferEffect(val UID: String) : Effect()
