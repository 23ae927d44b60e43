/*
 * Groups optional Lang entries with a version; all parameters default, so it can be built with no
 * arguments.
 */
package com.lorrotor.ralnolix.api.http.response

import java.util.ArrayList

data class LangConfig(
    var urls: ArrayList<Lang>? = null,
    var version: Int = 0
)
