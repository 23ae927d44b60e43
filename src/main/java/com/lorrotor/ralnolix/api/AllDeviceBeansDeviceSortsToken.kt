/*
 * Captures the ArrayList<String> generic type for Gson, which erasure would otherwise lose.
 */
package com.lorrotor.ralnolix.api

import com.google.gson.reflect.TypeToken

internal class AllDeviceBeansDeviceSortsToken : TypeToken<ArrayList<String>>() {
}
