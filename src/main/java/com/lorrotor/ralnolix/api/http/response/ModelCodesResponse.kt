/*
 * Turns a comma-separated modelCodes string into a list of integer codes.
 */
package com.lorrotor.ralnolix.api.http.response

import app.strings.StringSplitter

import errors.ExceptionFormatter

import app.util2.Logger2

import collections.CollectionUtils

import java.util.ArrayList

data class ModelCodesResponse(
    val modelCodes: String
) {
    // Parses the comma-separated model codes, logging and skipping entries that are not numbers
    fun getModelList(): ArrayList<Int> {
        val modelList = ArrayList<Int>()
        // For an empty string, splitting is skipped and an empty list is returned.
        if (modelCodes.isNotEmpty()) {
            CollectionUtils.toList(
                StringSplitter.split(
                    modelCodes,
                    arrayOf(","),
                    6
                )
            ).forEach {
                try {
                    // Each piece goes to toInt unchanged, so if the split yields "3", "x", "5",
                    // the list becomes [3, 5] and one error is logged without stopping the loop.
                    modelList.add(it.toInt())
                } catch (e: NumberFormatException) {
                    Logger2.logError("ModelCodesResponse", ExceptionFormatter.formatException(e))
                }
            }
        }
        // Every call builds a new list, and nothing is cached.
        return modelList
    }
}
