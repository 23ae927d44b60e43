/*
 * QMUI effect with no payload, so its type alone is the signal.
 */
package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect

class ShowListEffect : Effect()
