/*
 * Wraps the required list of LanguageBean entries from a language reply.
 */
package com.lorrotor.ralnolix.api.http.response

import com.lorrotor.ralnolix.bean.LanguageBean

import java.util.ArrayList

data class LanguageResponse(
    val lang: ArrayList<LanguageBean>
)
