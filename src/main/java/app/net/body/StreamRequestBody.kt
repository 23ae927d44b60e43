/*
 * Adapts either an existing RequestBody or an InputStream to OkHttp's RequestBody, depending on
 * which constructor ran. Each override branches on mode: mode 0 forwards length and writing to the
 * wrapped body, while mode 1 reports the stream's available byte count and copies the stream into
 * the sink through an Okio source. Both modes return the constructor's media type.
 */
package app.net.body

import java.io.IOException
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import okio.Source

// Mode 0 delegates to a wrapped RequestBody, mode 1 streams from an InputStream.
class StreamRequestBody : RequestBody {
    /**
     * Holds a RequestBody in mode 0 and an InputStream in mode 1, so each cast below relies on
     * mode matching the constructor that ran.
     */
    private val source: Any?
    private val mediaType: MediaType?
    private val mode: Int

    constructor(mediaType: MediaType?, stream: InputStream?) {
        this.mode = 1
        this.mediaType = mediaType
        this.source = stream
    }

    constructor(data: RequestBody?, mediaType: MediaType?) {
        this.mode = 0
        this.mediaType = mediaType
        this.source = data
    }

    override fun contentLength(): Long {
        if ((this.mode == 0)) {
            return (this.source as RequestBody).contentLength()
        } else {
            try {
                // available() gives only the bytes readable without blocking, which can be fewer
                // than the whole stream; an IOException makes the reported length 0.
                return (this.source as InputStream).available().toLong()
            } catch (exception: IOException) {
                return 0
            }
        }
    }

    override fun contentType(): MediaType? {
        if ((this.mode == 0)) {
            return this.mediaType
        } else {
            return this.mediaType
        }
    }

    override fun writeTo(sink: BufferedSink) {
        if ((this.mode == 0)) {
            (this.source as RequestBody).writeTo(sink)
        } else {
            val stream = this.source as InputStream
            var source: Source? = null
            try {
                source = stream.source()
                sink.writeAll(source)
            } finally {
                if (source != null) {
                    try {
                        source.close()
                    }
                    catch (exception: RuntimeException) {
                        throw exception
                    }
                    catch (exception: java.lang.Exception) {
                    }
                }
            }
        }
    }
}
