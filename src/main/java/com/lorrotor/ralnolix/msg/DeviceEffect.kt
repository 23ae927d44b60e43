/*
 * QMUI effect that carries a MainDevice, which is never null.
 */
package com.lorrotor.ralnolix.msg

import com.lorrotor.ralnolix.bean.MainDevice
import com.qmuiteam.qmui.arch.effect.Effect

class DeviceEffect(val device: MainDevice) : Effect()
