/*
 * Keeps a list of currencies as a JSON string in a preference under "currency_list" and turns it
 * back into CurrencyBean objects with a shared Gson. getCurrencySymbol reads the current home's
 * currency code, looks it up in that parsed list and returns the matching bean's name, with "$" as
 * the fallback.
 */
package com.lorrotor.ralnolix.utils;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.bean.CurrencyBean;
import com.lorrotor.ralnolix.bean.Home;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.util2.PreferenceDelegate;

import qi.Intrinsics;
import qi.n_2;
import u9.z_2;

import vi.KProperty;

public final class GlobalCurrencyUtils {

    public static final KProperty<Object>[] $$delegatedProperties;
    public static final GlobalCurrencyUtils INSTANCE;
    public static final PreferenceDelegate currencyStr$delegate;
    public static final Gson gson;

    static {
        KProperty[] properties = new KProperty[1];
        n_2 currencyStrProperty = new n_2(GlobalCurrencyUtils.class, "currencyStr", "getCurrencyStr()Ljava/lang/String;");
        z_2.a.getClass();
        properties[0] = currencyStrProperty;
        $$delegatedProperties = properties;
        INSTANCE = new GlobalCurrencyUtils();
        // The empty default means nothing has been stored yet, which getCurrencyList reports as an
        // empty list.
        currencyStr$delegate = new PreferenceDelegate<>("currency_list", "");
        gson = new Gson();
    }

    private GlobalCurrencyUtils() {
    }

    public static ArrayList<CurrencyBean> getCurrencyList() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CurrencyBean elements instead of plain maps.
        Type type = new TypeToken<ArrayList<CurrencyBean>>() {
        }.getType();
        // An empty stored string returns a new empty list without parsing.
        if (((String) currencyStr$delegate.getValue($$delegatedProperties[0])).length() == 0) {
            return new ArrayList<>();
        }
        Object list = gson.fromJson((String) currencyStr$delegate.getValue($$delegatedProperties[0]), type);
        Intrinsics.checkNotNullExpressionValue(list, "gson.fromJson(currencyStr, type)");
        return (ArrayList<CurrencyBean>) list;
    }

    public static String getCurrencySymbol() {
        Home mHome = Business.INSTANCE.getMHome();
        // A missing home yields 0, which skips the lookup and returns "$".
        int currency = mHome != null ? mHome.getCurrency() : 0;
        Iterable iterable = getCurrencyList();
        String name = "$";
        // For example, if beans with code 5 are named "A" then "B", home currency 5 gives "B"; an
        // unmatched code keeps "$".
        if (currency != 0) {
            ArrayList matches = new ArrayList<>();
            for (Object element : iterable) {
                if (((CurrencyBean) element).getCode() == currency) {
                    matches.add(element);
                }
            }
            // The last bean whose code matches the home's currency wins
            for (CurrencyBean it : (ArrayList<CurrencyBean>) matches) {
                name = it.getName();
            }
        }
        return name;
    }
}
