/*
 * Pairs a DeleteSubRequest with an ArrayList of SubDevice entries.
 */
package com.lorrotor.ralnolix.api.http.request

import com.lorrotor.ralnolix.bean.SubDevice

import java.util.ArrayList

data class DeleteSubDeviceInfo(
    val request:DeleteSubRequest,
    val resultSubDevices:ArrayList<SubDevice>
)
