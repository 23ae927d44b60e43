/*
 * Gson type token for a list of SmartLogRecordResult.
 */
package com.lorrotor.ralnolix.smartPlus.ui.adapter

import com.lorrotor.ralnolix.bean.SmartLogRecordResult
import com.google.gson.reflect.TypeToken

class SmartLogListType : TypeToken<ArrayList<SmartLogRecordResult>>() {
}
