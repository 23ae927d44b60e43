/*
 * Orders Home values by hid read as a Long, smallest first.
 */
package com.lorrotor.ralnolix.api

import com.lorrotor.ralnolix.bean.Home

class HomeIdComparator : Comparator<Home> {

    override fun compare(value1: Home, value2: Home): Int {
        return compareValues(value1.hid.toLong(),value2.hid.toLong())
    }
}
