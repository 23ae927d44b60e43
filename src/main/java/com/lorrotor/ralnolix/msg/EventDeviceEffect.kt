/*
 * QMUI effect carrying a DevicePanel, or null when none is given.
 */
package com.lorrotor.ralnolix.msg

import com.lorrotor.ralnolix.bean.DevicePanel
import com.qmuiteam.qmui.arch.effect.Effect

class EventDeviceEffect(val device: DevicePanel?) : Effect()
