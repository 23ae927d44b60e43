/*
 * QMUI effect pairing a UID string with an integer rightCode value.
 */
package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect

class RightChangeEffect(val UID: String, val rightCode: Int) : Effect()
