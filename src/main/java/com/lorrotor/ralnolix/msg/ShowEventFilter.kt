/*
 * QMUI effect carrying one Boolean flag named show, nothing else.
 */
package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect

class ShowEventFilter(val show: Boolean) : Effect()
