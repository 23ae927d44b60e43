/*
 * Captures MainDevice.GatewayProperty as a Gson TypeToken so JSON can be parsed into it.
 */
package com.lorrotor.ralnolix.presenter;

import com.lorrotor.ralnolix.bean.MainDevice;
import com.google.gson.reflect.TypeToken;

public final class LinkedModuleGatewayPropertyToken extends TypeToken<MainDevice.GatewayProperty> {
}
