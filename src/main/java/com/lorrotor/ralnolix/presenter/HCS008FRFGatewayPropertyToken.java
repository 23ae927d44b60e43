/*
 * Captures the MainDevice.GatewayProperty type so Gson can deserialize into it.
 */
package com.lorrotor.ralnolix.presenter;

import com.lorrotor.ralnolix.bean.MainDevice;
import com.google.gson.reflect.TypeToken;

public final class HCS008FRFGatewayPropertyToken extends TypeToken<MainDevice.GatewayProperty> {
}
