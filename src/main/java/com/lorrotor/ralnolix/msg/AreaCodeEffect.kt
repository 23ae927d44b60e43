/*
 * QMUI effect that carries an area code, which may be null.
 */
package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect

class AreaCodeEffect(val areaCode: String?) : Effect()
