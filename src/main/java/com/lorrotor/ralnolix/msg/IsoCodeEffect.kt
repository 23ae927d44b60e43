/*
 * QMUI effect that carries a single ISO code string, never null.
 */
package com.lorrotor.ralnolix.msg

import com.qmuiteam.qmui.arch.effect.Effect

class IsoCodeEffect(val isoCode: String) : Effect()
