/*
 * Forms a recursive tree, since bit, child, input, item and output are nullable lists of further
 * RecDeviceDpSpec nodes.
 */
package com.lorrotor.ralnolix.api.http.response

data class RecDeviceDpSpec(
    val bit: ArrayList<RecDeviceDpSpec>?,
    val child: ArrayList<RecDeviceDpSpec>?,
    val dataType: Int,
    val dataTypeSub: Int,
    val decimal: Int?,
    val defaultValue: String?,
    val enums: ArrayList<RecDeviceDpSpecEnum>?,
    val identity: String,
    val input: ArrayList<RecDeviceDpSpec>?,
    val item: ArrayList<RecDeviceDpSpec>?,
    val langField: String?,
    val length: Int,
    val mask: Long,
    val max: Long?,
    val min: Long?,
    val output: ArrayList<RecDeviceDpSpec>?,
    val require: Int?,
    val step: Int?,
    val unit: Int?
)
