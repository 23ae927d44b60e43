/*
 * Gson TypeToken subclass keeping the generic type ArrayList<Room> so JSON lists deserialize to
 * Room elements.
 */
package com.lorrotor.ralnolix.db;

import com.lorrotor.ralnolix.bean.Room;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RalnoLixDBHelper$queryHomeListByID$1$1$home$1 extends TypeToken<ArrayList<Room>> {
}
