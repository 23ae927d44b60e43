/*
 * Describes one plan type: image path, sort order, language field and its SubType list.
 */
package com.lorrotor.ralnolix.api.http.response

data class SmartIrrPlanTypeResponse(
    val learnMoreFlag: Int,
    val id: Int,
    val imagePath: String,
    val langField: String,
    val sort: Int,
    val subType: List<SubType>
)
