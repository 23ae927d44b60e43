/*
 * Holds flush settings, packs them into a 16-hex-character parameter string, parses such a string
 * back, and passes them through a Parcel. The string is one flag byte (0 means enabled), one
 * flowDevice byte, the volume as 4 little-endian bytes and the duration as 2 little-endian bytes.
 * The defaults encode to 0100f40100003c00.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class FlushBean(
	var enable: Boolean = false,
	var flowDevice: Int = 0,
	var flushVolume: Float = 500f,
	var duration: Int = 60,
) : Parcelable {
	/**
	 * Left-pads with zeros to 2k characters; longer input comes back unchanged.
	 */
	private fun transStr(str: String, k: Int): String {
		var res = ""
		if (str.length == 2 * k) {
			return str
		}
		for (i in 0 until 2 * k - str.length) {
			res += "0"
		}
		res += str
		return res
	}

	fun getParamByFlush(): String {
		var param = ""
		val c = if (enable) 0 else 1
		val d = flowDevice
		// Any fractional part of the volume is truncated here.
		val be = flushVolume.toLong()
		val ga = duration
		param += transStr(c.toString(16), 1)
		param += transStr(d.toString(16), 1)
		// Swaps the byte order, so 500 (0x000001f4) becomes f4010000.
		param += transStr((((be shr 8) and 0xff) shl 16 or ((be and 0xff) shl 24) or (((be shr 16) and 0xff) shl 8) or (be shr 24) and 0xffffffffL).toString(16), 4)
		// Swaps the two bytes, so 60 (0x003c) becomes 3c00.
		param += transStr((((ga shl 8) or (ga shr 8)) and 0xffff).toString(16), 2)

		return param
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(if (enable) 1 else 0)
		dest.writeInt(flowDevice)
		dest.writeFloat(flushVolume)
		dest.writeInt(duration)
	}

	override fun describeContents(): Int {
		return 0
	}

	class Creator : Parcelable.Creator<FlushBean> {
		/**
		 * Reads fields in the same order writeToParcel writes them.
		 */
		override fun createFromParcel(parcel: Parcel): FlushBean {
			return FlushBean(
				parcel.readInt() != 0,
				parcel.readInt(),
				parcel.readFloat(),
				parcel.readInt()
			)
		}

		override fun newArray(size: Int): Array<FlushBean?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<FlushBean> = Creator()

		/**
		 * Returns null when the string is shorter than 16 characters or a field is not hex;
		 * characters past the 16th are ignored.
		 */
		fun getFlushParam(param: String): FlushBean? {
			val cls=FlushBean::class.java
			val flush: FlushBean = cls.newInstance()
			//16机制转10进制
			if (param.length >= 16) {
				try {
					var c = param.substring(0, 2)
					val cBinary=c.toLong(16).toInt()
					// A low bit of 0 means enabled, matching the encoder.
					flush.enable = (cBinary and 1) != 1
					var d = param.substring(2, 4)
					flush.flowDevice = d.toLong(16).toInt()
					var b = param.substring(4, 12)
					val k=b.toLong(16)//4字节10进制数字，则需要用64位L
					flush.flushVolume = (((((k shr 8) and 0xffL) shl 16) or ((k and 0xffL) shl 24) or (((k shr 16) and 0xffL) shl 8) or (k shr 24)) and 0xffffffffL) / 1.0f
					var g = param.substring(12, 16)
					val gBinary=g.toLong(16).toInt()
					flush.duration =((gBinary shl 8) or (gBinary shr 8)) and 0xffff

					return flush
				} catch (e: NumberFormatException) {
					return null
				}
			}
			return null
		}
	}
}
