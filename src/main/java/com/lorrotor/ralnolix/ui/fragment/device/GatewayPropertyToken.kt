/*
 * Gives Gson the full MainDevice.GatewayProperty type for JSON parsing.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import com.lorrotor.ralnolix.bean.MainDevice
import com.google.gson.reflect.TypeToken

class GatewayPropertyToken : TypeToken<MainDevice.GatewayProperty>()
