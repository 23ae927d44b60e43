/*
 * QMUI effect carrying a non-null Timezone bean as its only field.
 */
package com.lorrotor.ralnolix.msg

import com.lorrotor.ralnolix.bean.Timezone
import com.qmuiteam.qmui.arch.effect.Effect

class TimezoneEffect(val timezone: Timezone) : Effect()
