/*
 * DecodeTask carries out one of three unrelated jobs, and the entry point the caller uses decides
 * how the shared owner and argument fields are cast. execute hands an event envelope to the upload
 * coordinator's scheduler. q takes an encoded image and may set a sample size and reject an
 * oversized image; otherwise it decodes the image, reports timing and metadata to the listener,
 * and passes the result to decoder.b. subscribe writes a byte array to an upgrade file and emits
 * true or the error. If a method is called on an instance built with the wrong kinds of objects,
 * its casts throw ClassCastException.
 */
package app.devices

import app.dispatch9.Helper
import app.bitmaps.BitmapUtil
import app.common.StringTemplates
import app.decoder.DecodeFailure
import app.dispatch2.ListenerHost
import app.guard.CriticalSection
import v5.DecodedImage
import v5.EncodedImage
import app.image.QualityInfo
import formats.ImageFormats
import logging.AppLog
import app.pipeline.DownsampleMode
import app.pipeline.LeakReporter
import references.SharedReference
import app.sampling.SampleSizes
import app.transport.EventEnvelope
import app.uriutil.UriChecks
import app.util2.FileUtil
import m6.LogUtil

import com.facebook.imagepipeline.producers.B_2
import com.facebook.imagepipeline.producers.c_2
import com.facebook.imagepipeline.producers.d_2
import com.facebook.imagepipeline.producers.o_2
import com.facebook.imagepipeline.producers.p_2

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.File
import java.io.FileOutputStream

class DecodeTask : CriticalSection, ObservableOnSubscribe<Any>, B_2 {

    /**
     * The meaning of kind depends on the entry point: execute adds one to it for schedule, q
     * passes it to SampleSizes.determine as a size hint, and subscribe uses it as the file index.
     */
    @JvmField
    val kind: Int
    @JvmField
    val owner: Any?
    @JvmField
    val argument: Any?

    constructor(kind: Int, owner: Any?, argument: Any?) {
        this.owner = owner
        this.argument = argument
        this.kind = kind
    }

    /**
     * This constructor fixes the types that subscribe casts owner and argument to.
     */
    constructor(kind: Int, owner: ByteArray, argument: Helper) {
        this.kind = kind
        this.owner = owner
        this.argument = argument
    }

    override fun execute(): Any? {
        // The envelope is always scheduled with kind + 1 and false, and the method always returns
        // null.
        val coordinator = this.owner as UploadCoordinator
        val envelope = this.argument as EventEnvelope
        (coordinator.scheduler as ListenerHost).schedule(envelope, kind + 1, false)
        return null
    }

    /**
     * q does nothing when encodedImage is null. It also does nothing when the format, status,
     * validity check or decoder.g rules out decoding; in that case it neither closes the image nor
     * calls decoder.b.
     */
    override fun q(encodedImage: EncodedImage?, status: Int) {
        var currentStatus = status
        val decoder = this.owner as o_2
        val producer = this.argument as p_2
        val sizeHint = this.kind
        val producerContext = decoder.c
        if (encodedImage != null) {
            val baseContext = producerContext as d_2
            val request = baseContext.a
            encodedImage.parseMetadata()
            baseContext.h("image_format", encodedImage.imageFormat.name)
            val uri = request.uri
            encodedImage.source = uri?.toString()
            // A non-null downsample mode on the request takes precedence over producer.e.
            val mode = request.downsampleMode ?: producer.e
            val resizingDone = c_2.l(currentStatus, 16)
            // The sample size is recomputed only when the mode is ALWAYS, or AUTO with
            // resizingDone false, and only if producer.f is set or the URI is not remote.
            if ((mode == DownsampleMode.ALWAYS || mode == DownsampleMode.AUTO && !resizingDone) &&
                (producer.f || !UriChecks.isRemote(request.uri))
            ) {
                val rotation = request.rotationOptions
                encodedImage.sampleSize = SampleSizes.determine(rotation, request.resizeOptions, encodedImage, sizeHint)
            }
            val imageId = decoder.i
            var requestedSize = "unknown"
            val decodeSettings = decoder.f
            val listener = decoder.e
            encodedImage.parseMetadata()
            if ((encodedImage.imageFormat === ImageFormats.PROGRESSIVE || !c_2.b(currentStatus)) &&
                (!decoder.g && EncodedImage.isValid(encodedImage))
            ) {
                encodedImage.parseMetadata()
                if (encodedImage.imageFormat == ImageFormats.SIZE_LIMITED) {
                    encodedImage.parseMetadata()
                    val width = encodedImage.width.toLong()
                    encodedImage.parseMetadata()
                    val height = encodedImage.height
                    // Refuse to decode images whose bitmap would exceed 100 MiB
                    if (BitmapUtil.bytesPerPixel(decodeSettings.bitmapConfig) * (height * width) > 104857600L) {
                        encodedImage.parseMetadata()
                        val w = encodedImage.width
                        encodedImage.parseMetadata()
                        val h = encodedImage.height
                        val bitmapConfig = decodeSettings.bitmapConfig
                        val message = StringTemplates.pair("Image is too big to attempt decoding: w = ", w, h, ", h = ",
                            ", pixel config = ").append(bitmapConfig).append(", max bitmap size = 104857600").toString()
                        val illegalStateException = IllegalStateException(message)
                        listener.k(producerContext, "DecodeProducer", illegalStateException, null)
                        decoder.p(true)
                        decoder.b.e(illegalStateException)
                        return
                    }
                }
                encodedImage.parseMetadata()
                val format = encodedImage.imageFormat
                val formatName = format.name
                encodedImage.parseMetadata()
                val width = encodedImage.width
                encodedImage.parseMetadata()
                val imageSize = "" + width + "x" + encodedImage.height
                val sampleSize = encodedImage.sampleSize.toString()
                val isLast = c_2.a(currentStatus)
                // isFinal requires isLast and also requires c_2.l with 8 to be false.
                val isFinal = isLast && !c_2.l(currentStatus, 8)
                val isPlaceholder = c_2.l(currentStatus, 4)
                val resizeOptions = baseContext.a.resizeOptions
                if (resizeOptions != null) {
                    requestedSize = "" + resizeOptions.width + "x" + resizeOptions.height
                }
                try {
                    val jobScheduler = decoder.h_2
                    // i and h are read under the scheduler's lock, so the difference between them
                    // comes from a single consistent state.
                    val queueTime = synchronized(jobScheduler) {
                        jobScheduler.i - jobScheduler.h
                    }
                    val uriString = (producerContext as d_2).a.uri.toString()
                    // A non-final, non-placeholder image is decoded with the length from decoder.n
                    // and the quality from decoder.o. Otherwise the whole encoded size and full
                    // quality are used.
                    val length = if (!isFinal && !isPlaceholder) decoder.n(encodedImage) else encodedImage.size()
                    val quality = if (!isFinal && !isPlaceholder) decoder.o() else QualityInfo.FULL
                    listener.c(producerContext, "DecodeProducer")
                    var image: DecodedImage? = null
                    try {
                        try {
                            val imageDecoder = decoder.j.c
                            val settings = decoder.f
                            image = imageDecoder.decode(encodedImage, length, quality, settings)
                        } catch (e: DecodeFailure) {
                            val failedImage = e.encodedImage
                            AppLog.warn(decoder.d, "%s, {uri: %s, firstEncodedBytes: %s, length: %d}", e.message,
                                uriString, failedImage.firstBytesHex(), failedImage.size())
                            throw e
                        }
                        // 0x10 is 16, the same flag that was tested earlier for resizingDone.
                        // Setting it tells decoder.b that the image was sampled.
                        if (encodedImage.sampleSize != 1) {
                            currentStatus = currentStatus or 0x10
                        }
                    } catch (e: Exception) {
                        // Any failure is reported with the extras from decoder.m, even if image is
                        // still null. The method then calls decoder.p(true) and the failure
                        // callback on decoder.b, and stops.
                        listener.k(producerContext, "DecodeProducer", e,
                            decoder.m(image, queueTime, quality, isLast, formatName, imageSize, requestedSize, sampleSize))
                        decoder.p(true)
                        decoder.b.e(e)
                        return
                    }
                    listener.i(producerContext, "DecodeProducer",
                        decoder.m(image, queueTime, quality, isLast, formatName, imageSize, requestedSize, sampleSize))
                    decoder.q(encodedImage, image, imageId)
                    val leakReporter = decoder.j.i.b as LeakReporter
                    val reference: SharedReference?
                    if (image == null) {
                        reference = null
                    } else {
                        val releaser = SharedReference.DEFAULT_RELEASER
                        leakReporter.wantsTrace()
                        // The reference is closed in the finally block after decoder.b.g, so this
                        // method's hold on it ends whether g returns or throws.
                        reference = SharedReference(image, releaser, leakReporter, null, true)
                    }
                    try {
                        decoder.p(c_2.a(currentStatus))
                        decoder.b.g(currentStatus, reference)
                    } finally {
                        SharedReference.closeSafely(reference)
                    }
                    return
                } finally {
                    encodedImage.close()
                }
            }
        }
    }

    /**
     * subscribe writes data to rootPath/sub_upgrade_file/sub_<kind>.upgrade; for example, kind 3
     * gives sub_3.upgrade.
     */
    override fun subscribe(observableEmitter: ObservableEmitter<Any>) {
        val subIndex = this.kind
        val data = this.owner as ByteArray
        val helper = this.argument as Helper
        var fileOutputStream: FileOutputStream? = null
        try {
            val sb = StringBuilder("sub_")
            sb.append(subIndex)
            sb.append(".upgrade")
            val fileName = sb.toString()
            val concat = FileUtil.rootPath().concat("/sub_upgrade_file/")
            // The directory is created before the stream opens, so that opening the file does not
            // fail on a missing folder. FileOutputStream without append overwrites any earlier
            // file with the same index.
            FileUtil.makeDirs(concat)
            val file = File(concat + fileName)
            val fos = FileOutputStream(file)
            fileOutputStream = fos
            fos.write(data)
            fos.flush()
            // true is emitted only after both the write and the flush succeed. onComplete is never
            // called.
            observableEmitter.onNext(true)
        } catch (e: Exception) {
            // helper.tag must be a String, otherwise this cast throws inside the catch block and
            // onError is not reached.
            val tag = helper.tag as String
            val message = e.message
            LogUtil.error(tag, message)
            observableEmitter.onError(e)
        } finally {
            // The stream stays null if the directory creation or the opening of the file failed,
            // and in that case there is nothing to close.
            fileOutputStream?.close()
        }
    }
}
