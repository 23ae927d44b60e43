// SafeCollector is internal to kotlinx.coroutines; the flow collection below uses it directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")

package app.dispatch2

import app.util2.LocaleText
import app.util2.StringKey
import app.util2.AppUtils

import accessibility.ViewCommand
import actions.ActionClickListener
import adapters.RoomDragListener
import adapters.RoomPanelHolder
import android.content.ClipDescription
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.viewpager2.widget.ViewPager2
import bits.BitReader
import calendar.CalendarDay
import calendar.CalendarSelectListener
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanCalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGDatePicker
import com.lorrotor.ralnolix.ui.widget.timePicker.HGTimePicker
import com.facebook.imagepipeline.producers.B_2
import com.facebook.imagepipeline.producers.U_2
import com.facebook.imagepipeline.producers.c_2
import com.facebook.imagepipeline.producers.d_2
import com.facebook.react.devsupport.n_2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import comparators.TaggedComparator
import compat.InputContentInfoApi25
import correction.TaggedCorrector
import datamatrix.CodewordBlock
import datamatrix.DecodeTables
import datamatrix.SymbolVersion
import decoding.BitGrid
import decoding.DecodeResult
import decoding.EciTextBuilder
import app.gateway.ViewHelpers
import ecb.EcBlock
import encoded.EncodedImageData
import errors.ChecksumError
import errors.FormatError
import events.PayloadListener
import events.PayloadOwner
import fonts.FontApplier
import formats.ImageFormats
import functions.TaggedFunction
import galois.CorrectionFailure
import app.galois.GaloisField
import immutable.ImmutableStringMap
import java.nio.charset.StandardCharsets
import java.util.ArrayDeque
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import listeners.OnItemClickListener
import modes.ModeOrdinal
import pager.PagerAccessibilityHelper
import panels.DragListener
import panels.PanelHolder
import payload.EventPayload
import pooled.PooledBufferFactory
import pooled.PooledOutputStream
import app.device3.RegisterPresenter
import references.SharedReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import tasks.TaskState
import text.TypefaceTextHelper
import values.IntPairCallback
import verify.VerifyCodeListener
import wheel.OnValueChangeListener

/**
 * Shared delegate whose behaviour depends on [kind]; [target] holds the object
 * each callback works on.
 */
class TaggedDelegate : FabSize, ActionClickListener, Flow<Any?>, FontApplier, CalendarSelectListener,
    IntPairCallback, Callback<Any?>, RoomDragListener, VerifyCodeListener, OnValueChangeListener, ViewCommand,
    B_2, DragListener, PayloadListener, OnItemClickListener {

    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun getPaddingStart(): Int {
        return (target as ExtendedFloatingActionButton).z
    }

    override fun onStart(payload: Any?) {
        payload as EventPayload?
        target as PayloadOwner
    }



    override fun getHeight(): Int {
        return (target as ExtendedFloatingActionButton).measuredHeight
    }

    override fun getWidth(): Int {
        val fab = target as ExtendedFloatingActionButton
        return fab.measuredWidth - fab.collapsedPadding * 2 + fab.z + fab.A
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        val continuation = target as CancellableContinuation<Any?>
        if (response.isSuccessful) {
            val body = response.body()
            if (body == null) {
                val invocation = call.request().tag(Invocation::class.java)
                    ?: throw KotlinNullPointerException()
                val method = invocation.method()
                val declaringClass = method.declaringClass
                val message = "Response from " + declaringClass.name + "." + method.name +
                    " was null but response body type was declared as non-null"
                continuation.resumeWithException(KotlinNullPointerException(message))
                return
            }
            continuation.resume(body)
            return
        }
        continuation.resumeWithException(HttpException(response))
    }

    override fun getPaddingEnd(): Int {
        return (target as ExtendedFloatingActionButton).A
    }


    override fun onProgress(payload: Any?) {
        payload as EventPayload?
        target as PayloadOwner
    }



    override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
        val kind = this.kind
        val target = this.target
        when (kind) {
            15 -> {
                val datePicker = target as HGDatePicker
                datePicker.onDateChanged()
                return
            }
            else -> {
                val timePicker = target as HGTimePicker
                HGTimePicker.onWheelChanged(timePicker, timePicker.firstWheel.currentItem, newVal)
                return
            }
        }
    }

    override fun applyFont(typeface: Typeface) {
        val helper = target as TypefaceTextHelper
        if (helper.setTypefaceInternal(typeface)) {
            helper.recalculate(false)
        }
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            (target as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    override fun onCalendarOutOfRange(calendar: CalendarDay) {}


    override fun onValues(first: Int, second: Int) {
        val pair = target as values.IntPair
        pair.first = first
        pair.second = second
    }

    override fun q(encodedImage: EncodedImageData?, status: Int) {
        var resultStatus = status
        val producer = target as U_2
        val consumer = producer.b
        var extraMap: ImmutableStringMap? = null
        if (encodedImage != null) {
            val factory = producer.d
            encodedImage.ensureMetadata()
            val transcoder = factory.createImageTranscoder(encodedImage.imageFormat, producer.c)!!
            val producerContext = producer.e
            val context = producerContext as d_2
            context.c.onProducerStart(producerContext, "ResizeAndRotateProducer")
            val request = context.a
            val supplier = producer.h.supplier!!
            val bufferFactory = supplier.value as PooledBufferFactory
            val outputStream = PooledOutputStream(bufferFactory, bufferFactory.pools[0])
            try {
                try {
                    val rotationOptions = request.rotationOptions
                    val resizeOptions = request.resizeOptions
                    encodedImage.ensureMetadata()
                    val result = transcoder.transcode(
                        encodedImage, outputStream, rotationOptions, resizeOptions, encodedImage.colorSpace
                    )
                    val transcodeStatus = result.status
                    if (transcodeStatus == 2) {
                        throw RuntimeException("Error while transcoding the image")
                    }
                    extraMap = producer.m(encodedImage, request.resizeOptions, result, transcoder.getIdentifier())
                    val reference = SharedReference.of(outputStream.toByteBuffer())
                    try {
                        val transcodedImage = EncodedImageData(reference)
                        transcodedImage.imageFormat = ImageFormats.TRANSCODE_OUTPUT
                        try {
                            transcodedImage.parseMetadata()
                            context.c.onProducerSuccess(producerContext, "ResizeAndRotateProducer", extraMap)
                            if (transcodeStatus != 1) {
                                resultStatus = resultStatus or 0x10
                            }
                            consumer.g(resultStatus, transcodedImage)
                        } finally {
                            transcodedImage.close()
                        }
                    } catch (e: Throwable) {
                        SharedReference.closeSafely(reference)
                        throw e
                    }
                    reference.close()
                } catch (e: Exception) {
                    context.c.onProducerFailure(producerContext, "ResizeAndRotateProducer", e, extraMap)
                    if (c_2.a(resultStatus)) {
                        consumer.e(e)
                    }
                }
            } finally {
                outputStream.close()
            }
            return
        }
        consumer.g(resultStatus, null)
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        (target as CancellableContinuation<Any?>).resumeWithException(t)
    }

    override fun perform(view: View): Boolean {
        val pager = view as ViewPager2
        val helper = target as PagerAccessibilityHelper
        val item = pager.currentItem - 1
        val viewPager = helper.host as ViewPager2
        if (viewPager.r) {
            viewPager.c(item, true)
        }
        return true
    }

    @Throws(ChecksumError::class, FormatError::class)
    fun decode(matrix: BitGrid): DecodeResult {
        val parser = n_2(matrix)
        val version = parser.d as SymbolVersion
        val readMappingMatrix = parser.c as BitGrid
        val totalCodewords = version.totalCodewords
        val codewords = ByteArray(totalCodewords)
        val mappingMatrix = parser.b as BitGrid
        val numRows = mappingMatrix.height
        val numColumns = mappingMatrix.width
        var column = 0
        var corner1Read = false
        var resultOffset = 0
        var corner2Read = false
        var corner3Read = false
        var corner4Read = false
        var row = 4
        do {
            if (row == numRows && column == 0 && !corner1Read) {
                val lastRow = numRows - 1
                var value = (if (parser.H(lastRow, 0, numRows, numColumns)) 1 else 0) shl 1
                if (parser.H(lastRow, 1, numRows, numColumns)) value = value or 1
                value = value shl 1
                if (parser.H(lastRow, 2, numRows, numColumns)) value = value or 1
                value = value shl 1
                if (parser.H(0, numColumns - 2, numRows, numColumns)) value = value or 1
                value = value shl 1
                val lastColumn = numColumns - 1
                if (parser.H(0, lastColumn, numRows, numColumns)) value = value or 1
                value = value shl 1
                if (parser.H(1, lastColumn, numRows, numColumns)) value = value or 1
                value = value shl 1
                if (parser.H(2, lastColumn, numRows, numColumns)) value = value or 1
                value = value shl 1
                if (parser.H(3, lastColumn, numRows, numColumns)) value = value or 1
                codewords[resultOffset++] = value.toByte()
                row -= 2
                column += 2
                corner1Read = true
            } else {
                val secondLastRow = numRows - 2
                if (row == secondLastRow && column == 0 && (numColumns and 3) != 0 && !corner2Read) {
                    var value = if (parser.H(numRows - 3, 0, numRows, numColumns)) 1 else 0
                    value = value shl 1
                    if (parser.H(secondLastRow, 0, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(numRows - 1, 0, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(0, numColumns - 4, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(0, numColumns - 3, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(0, numColumns - 2, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    val lastColumn = numColumns - 1
                    if (parser.H(0, lastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(1, lastColumn, numRows, numColumns)) value = value or 1
                    codewords[resultOffset++] = value.toByte()
                    row -= 2
                    column += 2
                    corner2Read = true
                } else if (row == numRows + 4 && column == 2 && (numColumns and 7) == 0 && !corner3Read) {
                    val lastRow = numRows - 1
                    var value = (if (parser.H(lastRow, 0, numRows, numColumns)) 1 else 0) shl 1
                    val lastColumn = numColumns - 1
                    if (parser.H(lastRow, lastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    val thirdLastColumn = numColumns - 3
                    if (parser.H(0, thirdLastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    val secondLastColumn = numColumns - 2
                    if (parser.H(0, secondLastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(0, lastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(1, thirdLastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(1, secondLastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(1, lastColumn, numRows, numColumns)) value = value or 1
                    codewords[resultOffset++] = value.toByte()
                    row -= 2
                    column += 2
                    corner3Read = true
                } else {
                    if (row != secondLastRow || column != 0 || (numColumns and 7) != 4 || corner4Read) {
                        // Sweep upward diagonally
                        while (true) {
                            if (row < numRows && column >= 0 && !readMappingMatrix.get(column, row)) {
                                codewords[resultOffset] = parser.I(row, column, numRows, numColumns).toByte()
                                resultOffset++
                            }
                            val nextRow = row - 2
                            val nextColumn = column + 2
                            if (nextRow < 0 || nextColumn >= numColumns) {
                                break
                            }
                            row = nextRow
                            column = nextColumn
                        }
                        row--
                        column += 5
                        // Sweep downward diagonally
                        while (true) {
                            if (row >= 0 && column < numColumns && !readMappingMatrix.get(column, row)) {
                                codewords[resultOffset] = parser.I(row, column, numRows, numColumns).toByte()
                                resultOffset++
                            }
                            val nextRow = row + 2
                            val nextColumn = column - 2
                            if (nextRow >= numRows || nextColumn < 0) {
                                break
                            }
                            row = nextRow
                            column = nextColumn
                        }
                        row += 5
                        column--
                        continue
                    }
                    var value = if (parser.H(numRows - 3, 0, numRows, numColumns)) 1 else 0
                    value = value shl 1
                    if (parser.H(secondLastRow, 0, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(numRows - 1, 0, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(0, numColumns - 2, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    val lastColumn = numColumns - 1
                    if (parser.H(0, lastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(1, lastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(2, lastColumn, numRows, numColumns)) value = value or 1
                    value = value shl 1
                    if (parser.H(3, lastColumn, numRows, numColumns)) value = value or 1
                    codewords[resultOffset++] = value.toByte()
                    row -= 2
                    column += 2
                    corner4Read = true
                }
            }
        } while (row < numRows || column < numColumns)
        if (resultOffset != version.totalCodewords) {
            throw FormatError.getInstance()
        }

        // Split the codewords into their data blocks
        val ecBlocks = version.ecBlocks
        val blockGroups = ecBlocks.blocks as Array<EcBlock>
        val ecCodewords = ecBlocks.ecCodewords
        var totalBlocks = 0
        for (group in blockGroups) {
            totalBlocks += group.count
        }
        val dataBlocks = arrayOfNulls<CodewordBlock>(totalBlocks)
        var numResultBlocks = 0
        for (group in blockGroups) {
            var i = 0
            while (i < group.count) {
                val dataCodewords = group.dataCodewords
                val blockCodewords = ByteArray(ecCodewords + dataCodewords)
                dataBlocks[numResultBlocks] = CodewordBlock(dataCodewords, blockCodewords)
                i++
                numResultBlocks++
            }
        }
        var longerBlockDataCount = dataBlocks[0]!!.codewords.size - ecCodewords
        val shorterBlockDataCount = longerBlockDataCount - 1
        var rawOffset = 0
        for (i in 0 until shorterBlockDataCount) {
            var j = 0
            while (j < numResultBlocks) {
                dataBlocks[j]!!.codewords[i] = codewords[rawOffset]
                j++
                rawOffset++
            }
        }
        val specialVersion = version.versionNumber == 24
        val numLongerBlocks = if (specialVersion) 8 else numResultBlocks
        var j = 0
        while (j < numLongerBlocks) {
            dataBlocks[j]!!.codewords[shorterBlockDataCount] = codewords[rawOffset]
            j++
            rawOffset++
        }
        val maxBlockLength = dataBlocks[0]!!.codewords.size
        while (longerBlockDataCount < maxBlockLength) {
            var k = 0
            while (k < numResultBlocks) {
                val blockIndex = if (specialVersion) (k + 8) % numResultBlocks else k
                val offset = if (specialVersion && blockIndex > 7) longerBlockDataCount - 1 else longerBlockDataCount
                dataBlocks[blockIndex]!!.codewords[offset] = codewords[rawOffset]
                k++
                rawOffset++
            }
            longerBlockDataCount++
        }
        if (rawOffset != totalCodewords) {
            throw IllegalArgumentException()
        }

        // Error-correct each block and interleave the data codewords
        var totalBytes = 0
        for (i in 0 until totalBlocks) {
            totalBytes += dataBlocks[i]!!.dataCount
        }
        val resultBytes = ByteArray(totalBytes)
        var errorsCorrected = 0
        for (blockIndex in 0 until totalBlocks) {
            val block = dataBlocks[blockIndex]!!
            val blockCodewords = block.codewords
            val numDataCodewords = block.dataCount
            val length = blockCodewords.size
            val codewordInts = IntArray(length)
            for (i in 0 until length) {
                codewordInts[i] = blockCodewords[i].toInt() and 0xff
            }
            val corrected: Int
            try {
                corrected = (target as TaggedCorrector).decodeWithCount(blockCodewords.size - numDataCodewords, codewordInts)
            } catch (e: CorrectionFailure) {
                throw ChecksumError.getInstance()
            }
            for (i in 0 until numDataCodewords) {
                blockCodewords[i] = codewordInts[i].toByte()
            }
            errorsCorrected += corrected
            for (i in 0 until numDataCodewords) {
                resultBytes[i * totalBlocks + blockIndex] = blockCodewords[i]
            }
        }

        // Decode the bit stream
        val bits = BitReader(resultBytes)
        val text = EciTextBuilder(100)
        val trailer = StringBuilder(0)
        val byteSegments = ArrayList<ByteArray>(1)
        val fnc1Positions = HashSet<Int>()
        var mode = 2
        var isEciEncoded = false
        do {
            if (mode == 2) {
                var upperShift = false
                ascii@ while (true) {
                    var oneByte = bits.readBits(8)
                    if (oneByte == 0) {
                        throw FormatError.getInstance()
                    }
                    if (oneByte <= 128) {
                        if (upperShift) {
                            oneByte += 128
                        }
                        oneByte--
                        text.append(oneByte.toChar())
                    } else {
                        if (oneByte == 129) {
                            mode = 1
                            break@ascii
                        }
                        if (oneByte <= 229) {
                            oneByte -= 130
                            if (oneByte < 10) {
                                text.append('0')
                            }
                            val digits = oneByte.toString()
                            (text.buffer as StringBuilder).append(digits)
                        } else {
                            when (oneByte) {
                                230 -> {
                                    mode = 3
                                    break@ascii
                                }
                                231 -> {
                                    mode = 7
                                    break@ascii
                                }
                                232 -> {
                                    fnc1Positions.add(text.toString().length)
                                    text.append('\u001d')
                                }
                                233, 234 -> {}
                                235 -> upperShift = true
                                236 -> {
                                    (text.buffer as StringBuilder).append("")
                                    trailer.insert(0, "")
                                }
                                237 -> {
                                    (text.buffer as StringBuilder).append("")
                                    trailer.insert(0, "")
                                }
                                238 -> {
                                    mode = 5
                                    break@ascii
                                }
                                239 -> {
                                    mode = 4
                                    break@ascii
                                }
                                240 -> {
                                    mode = 6
                                    break@ascii
                                }
                                241 -> {
                                    mode = 8
                                    break@ascii
                                }
                                else -> if (oneByte != 254 || bits.available() != 0) {
                                    throw FormatError.getInstance()
                                }
                            }
                        }
                        if (bits.available() > 0) {
                            continue@ascii
                        }
                    }
                    mode = 2
                    break@ascii
                }
            } else {
                when (ModeOrdinal.of(mode)) {
                    2 -> {
                        // C40
                        val cValues = IntArray(3)
                        var upperShift = false
                        var shift = 0
                        do {
                            if (bits.available() == 8) {
                                break
                            }
                            val firstByte = bits.readBits(8)
                            if (firstByte == 254) {
                                break
                            }
                            DecodeTables.parseTwoBytes(firstByte, bits.readBits(8), cValues)
                            for (i in 0 until 3) {
                                var cValue = cValues[i]
                                when (shift) {
                                    0 -> if (cValue < 3) {
                                        cValue++
                                        shift = cValue
                                    } else {
                                        if (cValue >= 40) {
                                            throw FormatError.getInstance()
                                        }
                                        var c40char = DecodeTables.C40_BASIC[cValue].code
                                        if (upperShift) {
                                            c40char += 128
                                            text.append(c40char.toChar())
                                            upperShift = false
                                        } else {
                                            text.append(c40char.toChar())
                                        }
                                    }
                                    1 -> {
                                        if (upperShift) {
                                            cValue += 128
                                            text.append(cValue.toChar())
                                            upperShift = false
                                        } else {
                                            text.append(cValue.toChar())
                                        }
                                        shift = 0
                                    }
                                    2 -> {
                                        if (cValue < 27) {
                                            var c40char = DecodeTables.C40_SHIFT2[cValue].code
                                            if (upperShift) {
                                                c40char += 128
                                                text.append(c40char.toChar())
                                                upperShift = false
                                            } else {
                                                text.append(c40char.toChar())
                                            }
                                        } else if (cValue != 27) {
                                            if (cValue != 30) {
                                                throw FormatError.getInstance()
                                            }
                                            upperShift = true
                                        } else {
                                            fnc1Positions.add(text.toString().length)
                                            text.append('\u001d')
                                        }
                                        shift = 0
                                    }
                                    3 -> {
                                        if (upperShift) {
                                            cValue += 224
                                            text.append(cValue.toChar())
                                            upperShift = false
                                        } else {
                                            cValue += 96
                                            text.append(cValue.toChar())
                                        }
                                        shift = 0
                                    }
                                    else -> throw FormatError.getInstance()
                                }
                            }
                        } while (bits.available() > 0)
                    }
                    3 -> {
                        // Text
                        val cValues = IntArray(3)
                        var upperShift = false
                        var shift = 0
                        do {
                            if (bits.available() == 8) {
                                break
                            }
                            val firstByte = bits.readBits(8)
                            if (firstByte == 254) {
                                break
                            }
                            DecodeTables.parseTwoBytes(firstByte, bits.readBits(8), cValues)
                            for (i in 0 until 3) {
                                var cValue = cValues[i]
                                when (shift) {
                                    0 -> if (cValue < 3) {
                                        shift = cValue + 1
                                    } else {
                                        if (cValue >= 40) {
                                            throw FormatError.getInstance()
                                        }
                                        var textChar = DecodeTables.TEXT_BASIC[cValue].code
                                        if (upperShift) {
                                            textChar += 128
                                            text.append(textChar.toChar())
                                            upperShift = false
                                        } else {
                                            text.append(textChar.toChar())
                                        }
                                    }
                                    1 -> {
                                        if (!upperShift) {
                                            text.append(cValue.toChar())
                                        } else {
                                            cValue += 128
                                            text.append(cValue.toChar())
                                            upperShift = false
                                        }
                                        shift = 0
                                    }
                                    2 -> {
                                        if (cValue >= 27) {
                                            if (cValue != 27) {
                                                if (cValue != 30) {
                                                    throw FormatError.getInstance()
                                                }
                                                upperShift = true
                                            } else {
                                                fnc1Positions.add(text.toString().length)
                                                text.append('\u001d')
                                            }
                                        } else {
                                            var textChar = DecodeTables.TEXT_SHIFT2[cValue].code
                                            if (!upperShift) {
                                                text.append(textChar.toChar())
                                            } else {
                                                textChar += 128
                                                text.append(textChar.toChar())
                                                upperShift = false
                                            }
                                        }
                                        shift = 0
                                    }
                                    3 -> {
                                        if (cValue >= 32) {
                                            throw FormatError.getInstance()
                                        }
                                        var textChar = DecodeTables.TEXT_SHIFT3[cValue].code
                                        if (!upperShift) {
                                            text.append(textChar.toChar())
                                        } else {
                                            textChar += 128
                                            text.append(textChar.toChar())
                                            upperShift = false
                                        }
                                        shift = 0
                                    }
                                    else -> throw FormatError.getInstance()
                                }
                            }
                        } while (bits.available() > 0)
                    }
                    4 -> {
                        // ANSI X12
                        val cValues = IntArray(3)
                        do {
                            if (bits.available() == 8) {
                                break
                            }
                            val firstByte = bits.readBits(8)
                            if (firstByte == 254) {
                                break
                            }
                            DecodeTables.parseTwoBytes(firstByte, bits.readBits(8), cValues)
                            for (i in 0 until 3) {
                                var cValue = cValues[i]
                                when (cValue) {
                                    0 -> text.append('\r')
                                    1 -> text.append('*')
                                    2 -> text.append('>')
                                    3 -> text.append(' ')
                                    else -> if (cValue < 14) {
                                        cValue += 44
                                        text.append(cValue.toChar())
                                    } else {
                                        if (cValue >= 40) {
                                            throw FormatError.getInstance()
                                        }
                                        cValue += 51
                                        text.append(cValue.toChar())
                                    }
                                }
                            }
                        } while (bits.available() > 0)
                    }
                    5 -> {
                        // EDIFACT
                        edifact@ while (bits.available() > 16) {
                            for (i in 0 until 4) {
                                var edifactValue = bits.readBits(6)
                                if (edifactValue == 31) {
                                    val bitsLeft = 8 - bits.bitOffset
                                    if (bitsLeft != 8) {
                                        bits.readBits(bitsLeft)
                                    }
                                    break@edifact
                                }
                                if ((edifactValue and 0x20) == 0) {
                                    edifactValue = edifactValue or 0x40
                                }
                                text.append(edifactValue.toChar())
                            }
                            if (bits.available() <= 0) {
                                break
                            }
                        }
                    }
                    6 -> {
                        // Base 256
                        var codewordPosition = bits.byteOffset
                        val firstByte = bits.readBits(8)
                        var position = codewordPosition + 2
                        var count = DecodeTables.unrandomize255State(firstByte, codewordPosition + 1)
                        if (count == 0) {
                            count = bits.available() / 8
                        } else if (count >= 250) {
                            count -= 249
                            val secondByte = bits.readBits(8)
                            codewordPosition += 3
                            count = count * 250 + DecodeTables.unrandomize255State(secondByte, position)
                            position = codewordPosition
                        }
                        if (count < 0) {
                            throw FormatError.getInstance()
                        }
                        val segment = ByteArray(count)
                        var i = 0
                        while (i < count) {
                            if (bits.available() < 8) {
                                throw FormatError.getInstance()
                            }
                            segment[i] = DecodeTables.unrandomize255State(bits.readBits(8), position).toByte()
                            i++
                            position++
                        }
                        byteSegments.add(segment)
                        val charset = StandardCharsets.ISO_8859_1
                        val segmentText = String(segment, charset)
                        (text.buffer as StringBuilder).append(segmentText)
                    }
                    7 -> {
                        // ECI
                        if (bits.available() < 8) {
                            throw FormatError.getInstance()
                        }
                        var firstByte = bits.readBits(8)
                        if (firstByte <= 127) {
                            firstByte--
                            text.appendEci(firstByte)
                        }
                        isEciEncoded = true
                    }
                    else -> throw FormatError.getInstance()
                }
                mode = 2
            }
        } while (mode != 1 && bits.available() > 0)
        if (trailer.length > 0) {
            text.flushPendingBytes()
            (text.output as StringBuilder).append(trailer)
        }
        val symbologyModifier = if (isEciEncoded) {
            if (!fnc1Positions.contains(0) && !fnc1Positions.contains(4)) {
                if (!fnc1Positions.contains(1) && !fnc1Positions.contains(5)) 4 else 6
            } else {
                5
            }
        } else {
            if (!fnc1Positions.contains(0) && !fnc1Positions.contains(4)) {
                if (!fnc1Positions.contains(1) && !fnc1Positions.contains(5)) 1 else 3
            } else {
                2
            }
        }
        val decodedText = text.toString()
        val segments = if (byteSegments.isEmpty()) null else byteSegments
        val decodeResult = DecodeResult(resultBytes, decodedText, segments, null, -1, -1, symbologyModifier)
        decodeResult.errorsCorrected = errorsCorrected
        return decodeResult
    }

    override fun onCalendarSelect(calendar: CalendarDay) {
        val fragment = target as BlePlanCalendarFragment
        fragment.selectedYear = calendar.year
        fragment.selectedMonth = calendar.month
        fragment.selectedDay = calendar.day
        fragment.refreshSelectedDate()
        val plans = fragment.planMap[calendar.toString()] as ArrayList<Any?>?
        val adapter = fragment.adapter
        adapter.monthData = fragment.getMonthData(fragment.selectedMonth)
        val adapter1 = fragment.adapter
        val sorted: ArrayList<Any?>
        if (plans == null) {
            sorted = ArrayList()
        } else {
            sorted = plans
        }
        val function = TaggedFunction(19)
        sorted.sortWith(TaggedComparator(function, 11))
        adapter1.plans = sorted
        adapter1.notifyDataSetChanged()
        if (plans != null && !plans.isEmpty()) {
            val listView = fragment.lvPlan
            listView.smoothScrollToPosition(0)
            val hint = fragment.rlNoPlanHint
            hint.visibility = View.GONE
            return
        }
        val hint = fragment.rlNoPlanHint
        hint.visibility = View.VISIBLE
    }


    override fun onComplete(payload: Any?) {
        payload as EventPayload?
        target as PayloadOwner
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            23 -> ArrayDeque<Any?>()
            29 -> TaskState()
            else -> TaggedCorrector(GaloisField.DATA_MATRIX_FIELD, 20)
        }
    }

    constructor(context: Context?, listener: GestureDetector.OnGestureListener) {
        kind = 2
        target = GestureDetector(context, listener, null)
    }

    constructor(uri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        kind = 4
        if (Build.VERSION.SDK_INT >= 25) {
            target = InputContentInfoApi25(uri, description, linkUri)
        } else {
            target = TaggedRecord(uri, description, linkUri, 9, false)
        }
    }

    constructor(function: Function2<*, *, *>) {
        kind = 5
        target = function
    }

    companion object {
        @JvmField
        var instance: TaggedDelegate? = null

        @JvmStatic
        fun obtainCollectionInfo(rowCount: Int, columnCount: Int, selectionMode: Int): TaggedDelegate {
            return TaggedDelegate(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode), 3)
        }
    }
}
