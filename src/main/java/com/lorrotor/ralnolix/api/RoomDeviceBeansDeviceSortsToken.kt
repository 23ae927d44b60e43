/*
 * A TypeToken subclass that keeps ArrayList<String> visible to Gson at runtime.
 */
package com.lorrotor.ralnolix.api

import com.google.gson.reflect.TypeToken

internal class RoomDeviceBeansDeviceSortsToken : TypeToken<ArrayList<String>>() {
}
