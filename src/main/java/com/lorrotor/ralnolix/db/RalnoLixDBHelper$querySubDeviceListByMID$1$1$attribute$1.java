/*
 * Gson TypeToken subclass keeping the generic type ArrayList<DeviceAttribute>, so a JSON array
 * deserializes into DeviceAttribute elements.
 */
package com.lorrotor.ralnolix.db;

import com.lorrotor.ralnolix.bean.DeviceAttribute;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RalnoLixDBHelper$querySubDeviceListByMID$1$1$attribute$1 extends TypeToken<ArrayList<DeviceAttribute>> {
}
