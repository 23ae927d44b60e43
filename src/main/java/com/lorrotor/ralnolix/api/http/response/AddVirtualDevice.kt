/*
 * Immutable result holding a SubDevice named virtualDevice alongside an integer paramVer.
 */
package com.lorrotor.ralnolix.api.http.response

import com.lorrotor.ralnolix.bean.SubDevice

data class AddVirtualDevice(val paramVer: Int, val virtualDevice: SubDevice)
