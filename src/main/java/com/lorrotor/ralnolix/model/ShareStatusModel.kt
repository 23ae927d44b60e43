/*
 * Keeps a process-wide list of status records, one per mid and sid pair, stored as a single JSON
 * string in a Preference. The list is decoded once, when the object is first used. Each change
 * rewrites the whole list to the preference, so statuses and the stored string stay in step.
 */
package com.lorrotor.ralnolix.model

import com.lorrotor.ralnolix.api.Business
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.util2.Preference

object ShareStatusModel {
    data class StatusRecord(
        val mid: String,
        val sid: String,
        var status: String, var timestamp: Long
    ){
        override fun toString(): String {
            return "StatusLocalModel(mid=$mid, sid=$sid, status=$status, timestamp=$timestamp)"
        }
    }
    private val tempStatusStore = Preference(Business.SHARE_TARGET+"_temp_device_status", "")

    private var tempStatus: String by tempStatusStore
    val statuses = if (tempStatus.isNullOrEmpty()) ArrayList<StatusRecord>() else
        Gson().fromJson<ArrayList<StatusRecord>>(tempStatus, object : TypeToken<ArrayList<StatusRecord>>() {}.type) ?: ArrayList()

    /**
     * 获取设备在本地临时保存的状态，不存在时返回空状态
     */
    fun getStatus(mid:String,sid:String): StatusRecord {
        // A known pair returns the cached instance itself, so edits by callers change the list. An
        // unknown pair gets a blank record with an empty status and timestamp 0, which is neither
        // added to the list nor saved.
        return statuses.firstOrNull {
            it.mid == mid && it.sid == sid
        }?.let {
            // status的长度大于3时，将最高位置为0并保存
            if(it.status.length > 3){
                // For example, "1011" becomes "0011".
                it.status = "0" + it.status.substring(1)
                tempStatus = Gson().toJson(statuses)
            }
            it
        }?: StatusRecord(mid,sid,"",0)
    }

    /**
     * Updates an existing pair in place or appends a new record, so the same pair is never stored
     * twice.
     */
    fun saveStatus(mid:String,sid:String,status:String,timestamp:Long){
        statuses.firstOrNull {
            it.mid == mid && it.sid == sid
        }.let { existingModel ->
            if (existingModel == null) {
                statuses.add(
                    StatusRecord(
                        mid, sid, status, timestamp
                    )
                )
            }else{
                existingModel.status = status
                existingModel.timestamp = timestamp
            }
        }
        tempStatus = Gson().toJson(statuses)
    }
}
