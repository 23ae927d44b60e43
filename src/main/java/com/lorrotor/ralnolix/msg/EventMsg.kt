/*
 * Holds one message for the event bus: a mode string defaulting to single, an optional action,
 * eight untyped payload slots, a listener and a target name.
 */
package com.lorrotor.ralnolix.msg

class EventMsg{

    companion object{
        const val SINGLE_MODE = "single"
        const val Multi_MODE = "multi"
    }

    var mode = SINGLE_MODE

    var action:Action? = null

    var data1: Any? = null

    var data2: Any? = null

    var data3:Any? = null

    var data4:Any? = null

    var data5:Any? = null

    var data6:Any? = null

    var data7:Any? = null

    var data8:Any? = null

    var listener:Any? = null

    var target:String? = null
}
