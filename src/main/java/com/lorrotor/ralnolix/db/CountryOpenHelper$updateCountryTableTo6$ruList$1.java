/*
 * Gson TypeToken subclass that keeps the full type ArrayList<Country> at runtime for list
 * deserialization.
 */
package com.lorrotor.ralnolix.db;

import com.lorrotor.ralnolix.bean.Country;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class CountryOpenHelper$updateCountryTableTo6$ruList$1 extends TypeToken<ArrayList<Country>> {
}
