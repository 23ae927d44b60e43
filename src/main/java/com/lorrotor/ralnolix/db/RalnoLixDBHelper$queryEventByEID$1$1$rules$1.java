/*
 * Gson TypeToken subclass keeping the generic type ArrayList<Rule> so JSON lists deserialize to
 * Rule elements.
 */
package com.lorrotor.ralnolix.db;

import com.lorrotor.ralnolix.bean.Rule;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RalnoLixDBHelper$queryEventByEID$1$1$rules$1 extends TypeToken<ArrayList<Rule>> {
}
