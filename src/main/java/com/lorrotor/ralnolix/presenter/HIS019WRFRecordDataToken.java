/*
 * Captures GetRecordDataResponse as a Gson TypeToken so JSON can be parsed into it.
 */
package com.lorrotor.ralnolix.presenter;

import com.lorrotor.ralnolix.api.http.response.GetRecordDataResponse;
import com.google.gson.reflect.TypeToken;

public final class HIS019WRFRecordDataToken extends TypeToken<GetRecordDataResponse> {
}
