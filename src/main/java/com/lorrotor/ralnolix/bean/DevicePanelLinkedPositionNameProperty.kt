/*
 * Gson type token capturing MainDevice.GatewayProperty for generic-aware deserialization.
 */
package com.lorrotor.ralnolix.bean

import com.google.gson.reflect.TypeToken

class DevicePanelLinkedPositionNameProperty : TypeToken<MainDevice.GatewayProperty>()
