/*
 * Plain data class holding four integers and one string, with generated equality and copy.
 */
package com.lorrotor.ralnolix.bean

data class QrCodeInfo(val m:Int, val o:Int, val t:Int, val a:Int, val v:String)
