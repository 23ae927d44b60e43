/*
 * Gson TypeToken for Integer[], letting Gson parse a JSON array into boxed integers.
 */
package com.lorrotor.ralnolix.db;

import com.google.gson.reflect.TypeToken;

public final class RalnoLixDBHelper$queryMainDeviceListByHID$1$1$ADDRs$1 extends TypeToken<Integer[]> {
}
