/*
 * Captures RecDeviceModelResponse as a Gson TypeToken so JSON can be parsed into it.
 */
package com.lorrotor.ralnolix.presenter;

import com.lorrotor.ralnolix.api.http.response.RecDeviceModelResponse;
import com.google.gson.reflect.TypeToken;

public final class LoginDeviceModelToken extends TypeToken<RecDeviceModelResponse> {
}
