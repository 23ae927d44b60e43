/*
 * Subclassing TypeToken lets Gson see the full LanguageBean type at runtime.
 */
package com.lorrotor.ralnolix.api

import com.lorrotor.ralnolix.bean.LanguageBean
import com.google.gson.reflect.TypeToken

internal class LanguageBeanToken : TypeToken<LanguageBean>() {
}
