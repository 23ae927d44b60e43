/*
 * Wraps a mutable list of strings under the MIDS property, starting empty.
 */
package com.lorrotor.ralnolix.api.http.request

import java.util.ArrayList

data class MIDsRequest(
    var MIDS: ArrayList<String> = ArrayList(),

)
