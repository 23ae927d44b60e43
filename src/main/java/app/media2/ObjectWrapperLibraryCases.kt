package app.media2

import android.os.Bundle
import android.util.Log

import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.account.BindAccountRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.bumptech.glide.manager.RequestManagerFragment
import com.qmuiteam.qmui.widget.QMUISlider

import addauto.wifi.AddAutoLocationTask
import addauto.wifi.AddAutoTask
import barcode.ChecksumException
import app.barcode.FormatException
import app.barcode.bits.BitSourceReader
import app.barcode.blocks.CodeBlock
import app.barcode.common.BitMatrix
import app.barcode.common.CharacterSetEci
import app.barcode.common.DecoderResult
import app.barcode.ecb.ECB
import app.barcode.parser.BitMatrixParser
import app.barcode.qrcode.DataMask
import app.barcode.qrcode.DecodedBitStreamParser
import app.barcode.qrcode.DecoderResultExtra
import app.barcode.qrcode.Mode
import ble.BleEventListener
import app.camera.ClosableResource
import app.closer.Closer
import app.device3.AccountUpdateCallback
import app.device3.AccountVerifyPresenter
import app.dispatch9.ActionDispatcher
import app.format.StringConcat
import app.future.DispatchCallback
import app.galois.GaloisField
import app.galois.ReedSolomonException
import app.gif.PooledBuffer
import app.home.HomeCallback
import app.imageheader.ByteReadException
import app.imageheader.ByteReader
import app.log.FormatLogger
import quirks.QuirkRegistry
import app.reference.FinalizerListener
import app.reference.FinalizerReference
import app.result.ResultCallback
import app.stream.ByteSource
import app.ui.adapter.PanelListener
import app.util2.AppUtils
import app.util2.Logger2
import app.input.InputCompleteListener

import java.io.UnsupportedEncodingException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.ArrayDeque

import kotlin.math.min

/**
 * Each callback casts `target` to the one type it expects, so an instance only serves the
 * callbacks that match how it was built; any other call fails with ClassCastException.
 */
class ObjectWrapper private constructor(val type: Int, val target: Any?) : FinalizerListener,
    ByteReader, InputCompleteListener, BleEventListener, DispatchCallback<Void>, ByteSource, ResultCallback, Closer,
    HomeCallback, PanelListener {

    /**
     * The target comes from createTarget, so type 5 gives a buffer pool, type 3 a quirk lookup,
     * and every other type a Reed-Solomon decoder that decodeMatrix needs.
     */
    constructor(type: Int) : this(type, createTarget(type))

    constructor(buffer: ByteBuffer) : this(1, buffer) {
        // Big-endian order matches getUInt16, which puts the first byte read in the high half.
        buffer.order(ByteOrder.BIG_ENDIAN)
    }

    override fun reportLeak(reference: FinalizerReference, e: Throwable?) {
        val value = reference.get()
        val valueName: String = if (value == null) {
            "<value is null>"
        } else {
            value.javaClass.name
        }
        FormatLogger.log(
            "Fresco",
            "Finalized without closing: %x %x (type = %s).\nStack:\n%s",
            System.identityHashCode(this),
            System.identityHashCode(reference),
            valueName,
            if (e == null) "" else Log.getStackTraceString(e)
        )
    }

    @Throws(ByteReadException::class)
    override fun getUInt16(): Int {
        // Kotlin evaluates operands left to right, so the first byte read becomes the high byte:
        // 0x12 then 0x34 gives 0x1234.
        return (getUInt8().toInt() shl 8) or getUInt8().toInt()
    }

    @Throws(ByteReadException::class)
    override fun getUInt8(): Short {
        val buffer = target as ByteBuffer
        // An empty buffer raises ByteReadException rather than the buffer's own underflow error.
        if (buffer.remaining() < 1) {
            throw ByteReadException()
        }
        // The mask turns the signed byte into 0..255, so byte -1 reads as 255.
        return ((buffer.get().toInt()) and 0xFF).toShort()
    }

    override fun onFinish() {}

    fun decodeMatrix(parser: BitMatrixParser, map: Map<*, *>?): DecoderResult {
        val version = parser.readVersion()
        val ecLevel = parser.readFormatInfo().ecLevel
        val formatInfo = parser.readFormatInfo()
        val version2 = parser.readVersion()
        val original = parser.bits as BitMatrix
        val n = original.height
        // The format info's mask index picks one of eight masks. Unmasking flips every masked
        // module, including function patterns, which are skipped later.
        val dataMask = StringConcat.values(8)[formatInfo.dataMask]

        for (i in 0 until n) {
            for (j in 0 until n) {
                if (DataMask.isMasked(dataMask, i, j)) {
                    original.flip(j, i)
                }
            }
        }

        // Marks the function patterns, which carry no data bits
        val dimension = version2.versionNumber * 4 + 17
        val functionPattern = BitMatrix(dimension, dimension)

        // These three regions cover the finder patterns, their separators and the format info next
        // to the top-left, top-right and bottom-left corners.
        functionPattern.setRegion(0, 0, 9, 9)
        functionPattern.setRegion(dimension - 8, 0, 8, 9)
        functionPattern.setRegion(0, dimension - 8, 9, 8)

        val alignmentPatternCenters2 = version2.alignmentPatterns
        val length = alignmentPatternCenters2.size
        var i = 0
        while (i < length) {
            val k = alignmentPatternCenters2[i] - 2
            var i2 = 0
            while (i2 < length) {
                // This skips the three alignment positions that would overlap the finder patterns:
                // (first, first), (first, last) and (last, first).
                if ((i != 0 || i2 != 0 && i2 != length - 1) && (i != length - 1 || i2 != 0)) {
                    functionPattern.setRegion(alignmentPatternCenters2[i2] - 2, k, 5, 5)
                }
                i2++
            }
            i++
        }

        // These are the timing patterns along row 6 and column 6.
        functionPattern.setRegion(6, 9, 1, dimension - 17)
        functionPattern.setRegion(9, 6, dimension - 17, 1)
        // Only versions 7 and above carry the two 6x3 version-info blocks.
        if (version2.versionNumber > 6) {
            functionPattern.setRegion(dimension - 11, 0, 3, 6)
            functionPattern.setRegion(0, dimension - 11, 6, 3)
        }

        val totalCodewords = version2.totalCodewords
        val bits = ByteArray(totalCodewords)

        // Reads the codewords in two-column strips from the right, alternating upwards and downwards
        var column = n - 1
        var readingUp = true
        var resultOffset = 0
        var bitsRead = 0
        var currentByte = 0
        while (column > 0) {
            // Column 6 holds the vertical timing pattern, so the pair to its left moves over by
            // one.
            if (column == 6) {
                column--
            }
            for (count in 0 until n) {
                val row = if (readingUp) n - 1 - count else count
                for (col in 0 until 2) {
                    val x = column - col
                    if (!functionPattern.get(x, row)) {
                        bitsRead++
                        currentByte = currentByte shl 1
                        if (original.get(x, row)) {
                            currentByte = currentByte or 1
                        }
                        // Bits are packed most significant first, and every eighth data bit
                        // completes one codeword.
                        if (bitsRead == 8) {
                            bits[resultOffset] = currentByte.toByte()
                            resultOffset++
                            bitsRead = 0
                            currentByte = 0
                        }
                    }
                }
            }
            readingUp = !readingUp
            column -= 2
        }

        // The zigzag must yield exactly the codeword count the version declares, or the symbol is
        // rejected.
        if (resultOffset != totalCodewords) {
            throw FormatException.getFormatInstance()
        }
        // Both version reads must agree on size before blocks are laid out from the first one.
        if (totalCodewords != version.totalCodewords) {
            throw IllegalArgumentException()
        }

        val ecBlocks = version.ecBlocks[StringConcat.ordinal(ecLevel)]
        val arrayOfECBlocks = ecBlocks.blocks as Array<ECB>
        val ecCodewordsPerBlock = ecBlocks.ecCodewordsPerBlock
        var num3 = 0
        for (eCB in arrayOfECBlocks) {
            num3 += eCB.count
        }

        val dataBlocks: Array<CodeBlock?> = arrayOfNulls(num3)
        var numResultBlocks = 0

        for (eCB in arrayOfECBlocks) {
            for (ib in 0 until eCB.count) {
                val nd = eCB.dataCodewords
                val dataArrayLength = ecCodewordsPerBlock + nd
                dataBlocks[numResultBlocks++] = CodeBlock(nd, ByteArray(dataArrayLength))
            }
        }

        // Blocks are created short ones first. Longer blocks hold one more data codeword, so this
        // finds where they start: two blocks of 15 and two of 16 gives index 2.
        var lengthOfsmallerBlocks = dataBlocks[0]!!.bytes.size

        var longerBlocksStartAt = num3 - 1
        while (longerBlocksStartAt >= 0 && dataBlocks[longerBlocksStartAt]!!.bytes.size != lengthOfsmallerBlocks) {
            longerBlocksStartAt--
        }
        longerBlocksStartAt++

        val smallerBlockDeficientWidth = lengthOfsmallerBlocks - ecCodewordsPerBlock

        var smallerBlocksIdx = 0

        // Data codewords are interleaved column by column across all blocks. Next comes one extra
        // codeword for each longer block, and then the EC codewords.
        for (col in 0 until smallerBlockDeficientWidth) {
            for (num4 in 0 until numResultBlocks) {
                dataBlocks[num4]!!.bytes[col] = bits[smallerBlocksIdx++]
            }
        }

        for (ib in longerBlocksStartAt until numResultBlocks) {
            dataBlocks[ib]!!.bytes[smallerBlockDeficientWidth] = bits[smallerBlocksIdx++]
        }

        lengthOfsmallerBlocks = dataBlocks[0]!!.bytes.size
        var i2 = smallerBlockDeficientWidth
        while (i2 < lengthOfsmallerBlocks) {
            for (ib in 0 until numResultBlocks) {
                // In longer blocks the EC codewords sit one byte further along, after their extra
                // data codeword.
                val i3 = if (ib < longerBlocksStartAt) i2 else i2 + 1
                dataBlocks[ib]!!.bytes[i3] = bits[smallerBlocksIdx++]
            }
            i2++
        }

        var totalBytes = 0
        for (dataBlock in dataBlocks) {
            totalBytes += dataBlock!!.dataLength
        }
        val resultBytes = ByteArray(totalBytes)
        var iD = 0

        var correctedErrorsCount = 0

        (0 until num3).forEach {
            val dataBlock = dataBlocks[it]
            val codewordBytes: ByteArray = dataBlock!!.bytes
            val num7 = dataBlock.dataLength

            // The decoder works on unsigned values, and it is told how many of them are EC
            // codewords.
            val correctBytes = IntArray(codewordBytes.size)
            for (ik in correctBytes.indices) {
                correctBytes[ik] = codewordBytes[ik].toInt() and 0xFF
            }

            correctedErrorsCount += try {
                (target as ActionDispatcher).correctErrors(codewordBytes.size - num7, correctBytes)
            } catch (ignored: ReedSolomonException) {
                // A failed correction becomes a ChecksumException so decodeWithFallback can try
                // the mirrored reading.
                throw ChecksumException.getChecksumInstance()
            }

            // Only the corrected data part is copied back, and only that part reaches the result.
            for (ic in 0 until num7) {
                codewordBytes[ic] = correctBytes[ic].toByte()
            }

            var ix = 0
            while (ix < num7) {
                resultBytes[iD] = codewordBytes[ix]
                ix++
                iD++
            }
        }

        val dataBytes = BitSourceReader(resultBytes)

        val result = StringBuilder(50)
        val byteSegments: MutableList<ByteArray> = ArrayList(1)

        var symbolSequence = -1
        var parityData = -1
        var fc1InEffect = false
        var hasFNC1first = false
        var hasFNC1second = false
        var characterSetEciCurr: CharacterSetEci? = null

        var mode = Mode.TERMINATOR
        do {
            try {
                // Fewer than four bits left is treated as the end of the data.
                mode = if (dataBytes.available() >= 4) {
                    when (dataBytes.read(4)) {
                        0x0 -> Mode.TERMINATOR

                        0x1 -> Mode.NUMERIC

                        0x2 -> Mode.ALPHANUMERIC

                        0x3 -> Mode.STRUCTURED_APPEND

                        0x4 -> Mode.BYTE

                        0x5 -> Mode.FNC1_FIRST_POSITION

                        0x7 -> Mode.ECI

                        0x8 -> Mode.KANJI

                        0x9 -> Mode.FNC1_SECOND_POSITION

                        0xD -> Mode.HANZI

                        else -> throw IllegalArgumentException()
                    }
                } else {
                    Mode.TERMINATOR
                }

                when (mode) {
                    Mode.TERMINATOR -> {}

                    Mode.FNC1_FIRST_POSITION -> {
                        fc1InEffect = true
                        hasFNC1first = true
                    }

                    Mode.FNC1_SECOND_POSITION -> {
                        fc1InEffect = true
                        hasFNC1second = true
                    }

                    Mode.STRUCTURED_APPEND -> {
                        // Structured append needs 16 bits: 8 for the sequence number and 8 for the
                        // parity.
                        if (dataBytes.available() < 16) {
                            throw FormatException.getFormatInstance()
                        }

                        symbolSequence = dataBytes.read(8)
                        parityData = dataBytes.read(8)
                    }

                    Mode.ECI -> {
                        val firstByte = dataBytes.read(8)
                        val value: Int
                        // The ECI value uses 1, 2 or 3 bytes, with prefixes 0, 10 and 110 giving
                        // 7, 14 or 21 value bits. For example, 0x1A gives 26.
                        if ((firstByte and 0x80) == 0) {
                            value = firstByte and 0x7F
                        } else if ((firstByte and 0xC0) == 0x80) {
                            value = ((firstByte and 0x3F) shl 8) or dataBytes.read(8)
                        } else {
                            if ((firstByte and 0xE0) != 0xC0) {
                                throw FormatException.getFormatInstance()
                            }
                            value = ((firstByte and 0x1F) shl 16) or dataBytes.read(16)
                        }

                        // An ECI value with no known charset rejects the symbol.
                        characterSetEciCurr =
                            CharacterSetEci.getCharacterSetEciByValue(value) ?: throw FormatException.getFormatInstance()
                    }

                    Mode.HANZI -> {
                        val subMode = dataBytes.read(4)
                        val countHanzi = dataBytes.read(
                            mode.characterCountBits[
                                when {
                                    // The count field width depends on the version band: 1–9,
                                    // 10–26 or 27–40.
                                    version.versionNumber <= 9 -> 0
                                    version.versionNumber <= 26 -> 1
                                    else -> 2
                                }
                            ]
                        )

                        if (subMode == 1) {
                            DecodedBitStreamParser.decodeHanziSegment(dataBytes, result, countHanzi)
                        }
                    }

                    else -> {
                        val countBits: Int = mode.characterCountBits[
                            when {
                                version.versionNumber <= 9 -> 0
                                version.versionNumber <= 26 -> 1
                                else -> 2
                            }
                        ]

                        val value = dataBytes.read(countBits)

                        when (mode) {
                            Mode.NUMERIC -> DecodedBitStreamParser.decodeNumericSegment(dataBytes, result, value)

                            Mode.ALPHANUMERIC -> DecodedBitStreamParser.decodeAlphanumericSegment(
                                dataBytes, result, value, fc1InEffect
                            )

                            Mode.BYTE -> DecodedBitStreamParser.decodeByteSegment(
                                dataBytes, result, value, characterSetEciCurr, byteSegments, map
                            )

                            Mode.KANJI -> DecodedBitStreamParser.decodeKanjiSegment(dataBytes, result, value)

                            else -> throw FormatException.getFormatInstance()
                        }
                    }
                }
            } catch (iae: IllegalArgumentException) {
                // Reader and segment errors caused by bad input are reported as FormatException.
                throw FormatException.getFormatInstance()
            }
        } while (mode != Mode.TERMINATOR)

        // An ECI adds one to the modifier: plain gives 1 or 2, FNC1 first gives 3 or 4, and FNC1
        // second gives 5 or 6.
        val symbologyModifier = if (null != characterSetEciCurr) {
            if (hasFNC1first) 4 else if (hasFNC1second) 6 else 2
        } else if (hasFNC1first) {
            3
        } else if (hasFNC1second) {
            5
        } else {
            1
        }
        val text = result.toString()
        val segments = if (byteSegments.isEmpty()) null else byteSegments
        // The error correction level is held as 1..4
        val ecLevelName = when (ecLevel) {
            1 -> "L"
            2 -> "M"
            3 -> "Q"
            4 -> "H"
            else -> throw NullPointerException()
        }
        val decoderResult = DecoderResult(
            resultBytes,
            text,
            segments,
            ecLevelName,
            symbolSequence,
            parityData,
            symbologyModifier
        )
        decoderResult.errorsCorrected = correctedErrorsCount
        return decoderResult
    }

    fun decodeWithFallback(bits: BitMatrix, hints: Map<*, *>?): DecoderResult {
        val parser = BitMatrixParser()

        val dimension = bits.height
        // A valid side length is at least 21 and one more than a multiple of 4, such as 21, 25 or
        // 29. A side of 22 is rejected.
        if (dimension < 21 || dimension and 0x03 != 1) {
            throw FormatException.getFormatInstance()
        }
        parser.bits = bits

        // The first failure is kept, so if the mirrored attempt also fails the caller sees the
        // original error.
        var e: FormatException? = null
        var primaryException: ChecksumException? = null

        try {
            return decodeMatrix(parser, hints)
        } catch (fe: FormatException) {
            e = fe
        } catch (ce: ChecksumException) {
            primaryException = ce
        }

        try {
            // decodeMatrix unmasked the bits in place, so they are masked again before rereading.
            // The cached version and format are cleared so they are read again with the mirror
            // flag set.
            parser.remask()
            parser.parsedVersion = null
            parser.parsedFormatInfo = null
            parser.mirror = true

            parser.readVersion()
            parser.readFormatInfo()

            // Mirrors the matrix along its diagonal
            val targetBits = parser.bits as BitMatrix
            for (x in 0 until targetBits.width) {
                // Only the upper triangle is visited, so each pair is swapped once. The two flips
                // swap differing values.
                for (y in x + 1 until targetBits.height) {
                    if (targetBits.get(x, y) != targetBits.get(y, x)) {
                        targetBits.flip(y, x)
                        targetBits.flip(x, y)
                    }
                }
            }

            val result = decodeMatrix(parser, hints)
            // The extra object marks a result that was read from the mirrored matrix.
            result.other = DecoderResultExtra()

            return result
        } catch (fe: FormatException) {
            throw e ?: primaryException!!
        } catch (ce: ChecksumException) {
            throw e ?: primaryException!!
        }
    }

    /**
     * The pool may be reached from several threads. Clearing data and header first keeps pooled
     * entries from holding on to old contents.
     */
    @Synchronized
    fun release(mPool: PooledBuffer) {
        mPool.data = null
        mPool.header = null
        (target as ArrayDeque<PooledBuffer>).offer(mPool)
    }

    override fun onSuccess(result: Void?) {}

    override fun skip(n: Long): Long {
        val buffer = target as ByteBuffer
        // The skip is limited to what remains, and the return value is the count actually skipped.
        val n2 = min(buffer.remaining().toLong(), n).toInt()
        (buffer as Buffer).position(buffer.position() + n2)
        return n2.toLong()
    }

    override fun toString(): String {
        return when (type) {
            // Only type 8 holds a RequestManagerFragment to print.
            8 -> super.toString() + "{fragment=" + target as RequestManagerFragment + "}"
            else -> super.toString()
        }
    }

    override fun onFailure(th: Throwable?) {
        (target as ClosableResource).close()
    }

    companion object {
        private fun createTarget(type: Int): Any? {
            return when (type) {
                // This empty deque becomes the pool that release returns buffers to.
                5 -> ArrayDeque<Any>(0)

                // The lookup may return null when the quirk is not registered.
                3 -> QuirkRegistry.quirks.get(SmallDisplaySizeQuirk::class.java)

                else -> ActionDispatcher(GaloisField.QR_CODE_FIELD, 20)
            }
        }
    }

}
