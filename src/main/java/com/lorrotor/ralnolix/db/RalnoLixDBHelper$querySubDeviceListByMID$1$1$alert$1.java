/*
 * Gson TypeToken subclass keeping the generic type ArrayList<WarningTextBean>, so a JSON array
 * deserializes into WarningTextBean elements.
 */
package com.lorrotor.ralnolix.db;

import com.lorrotor.ralnolix.bean.WarningTextBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RalnoLixDBHelper$querySubDeviceListByMID$1$1$alert$1 extends TypeToken<ArrayList<WarningTextBean>> {
}
