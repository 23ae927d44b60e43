/*
 * Scans a JPEG byte stream whose data may grow between calls, tracking how many scan or end
 * markers have appeared and where the last scan ended. All progress lives in fields: position,
 * prevByte and state. Each parseFrom call therefore reopens the image, skips the bytes already
 * consumed and resumes the state machine where it stopped. Once state reaches 6, the scanner
 * refuses all further input.
 */
package app.image.jpeg;

import base.StateChecks;
import base.StreamCloser;

import collections.CollectionUtils;

import java.io.IOException;
import java.util.Objects;

import memory.ByteArrayPool;
import memory.Pool;

import stream.PooledInputStream;

import v5.EncodedImage;

// Walks the JPEG markers of a stream that may arrive in parts and counts the scans found so far.
// Markers: 216 = SOI, 217 = EOI, 218 = SOS; state 6 stops the scan.
public final class JpegMarkerScanner {
    /**
     * Set when an end marker is read. The next byte read after it stops the scanner for good.
     */
    public boolean eofReached;
    public final ByteArrayPool input;
    /**
     * The offset of the 255 byte that starts a scan or end marker, recorded only from the second
     * such marker on.
     */
    public int lastScanEnd;
    /**
     * Count of bytes consumed so far across all calls, including segment bytes that were skipped.
     */
    public int position;
    /**
     * The previous byte, needed to combine a segment's two length bytes.
     */
    public int prevByte;
    public int scanCount;
    public int scanIndex;
    public int state;

    public JpegMarkerScanner(ByteArrayPool pool) {
        // Calling getClass() throws NullPointerException on a null pool before it is stored.
        pool.getClass();
        this.input = pool;
        this.position = 0;
        this.prevByte = 0;
        this.scanCount = 0;
        this.lastScanEnd = 0;
        this.scanIndex = 0;
        this.state = 0;
    }

    /**
     * Reads until the stream ends or the state reaches 6. States: 0 expects the first 255, 1
     * expects the start marker, 2 searches for 255, 3 reads the marker byte after a 255, and 4 and
     * 5 read a segment's two length bytes.
     */
    public final boolean scanMarkers(PooledInputStream stream) {
        int previousScanIndex = this.scanIndex;
        try {
            while (this.state != 6) {
                int read = stream.read();
                if (read == -1) {
                    break;
                }
                int offset = this.position;
                this.position = offset + 1;
                // Any byte after the end marker stops scanning and reports no progress.
                if (this.eofReached) {
                    this.state = 6;
                    this.eofReached = false;
                    return false;
                }
                int currentState = this.state;
                if (currentState != 0) {
                    if (currentState == 1) {
                        // A stream must begin with 255 followed by 216. Anything else stops the
                        // scanner at once.
                        if (read == 216) {
                            this.state = 2;
                        } else {
                            this.state = 6;
                        }
                    } else if (currentState != 2) {
                        if (currentState != 3) {
                            if (currentState != 4) {
                                if (currentState != 5) {
                                    StateChecks.checkState(false);
                                } else {
                                    // The length counts its own two bytes. For example, bytes 1
                                    // and 4 give (1<<8)+4-2 = 258 bytes to skip, which are added
                                    // to the position.
                                    int segmentLength = ((this.prevByte << 8) + read) - 2;
                                    CollectionUtils.skipFully(stream, segmentLength);
                                    this.position += segmentLength;
                                    this.state = 2;
                                }
                            } else {
                                this.state = 5;
                            }
                        } else if (read == 255) {
                            this.state = 3;
                        } else if (read == 0) {
                            this.state = 2;
                        } else if (read == 217) {
                            this.eofReached = true;
                            // offset is the index of the current byte, so offset-1 is where the
                            // marker's 255 sits. For example, a second scan marker read at offset
                            // 5000 sets lastScanEnd to 4999, scanCount to 2 and scanIndex to 1.
                            int markerStart = offset - 1;
                            int scans = this.scanCount;
                            if (scans > 0) {
                                this.lastScanEnd = markerStart;
                            }
                            this.scanCount = scans + 1;
                            this.scanIndex = scans;
                            this.state = 2;
                        } else {
                            if (read == 218) {
                                int markerStart = offset - 1;
                                int scans = this.scanCount;
                                if (scans > 0) {
                                    this.lastScanEnd = markerStart;
                                }
                                this.scanCount = scans + 1;
                                this.scanIndex = scans;
                            }
                            // Marker bytes 1, 208–215, 216 and 217 carry no length field. Every
                            // other marker is followed by a two-byte length.
                            if (read != 1 && ((read < 208 || read > 215) && read != 217 && read != 216)) {
                                this.state = 4;
                            } else {
                                this.state = 2;
                            }
                        }
                    } else if (read == 255) {
                        this.state = 3;
                    }
                } else if (read == 255) {
                    this.state = 1;
                } else {
                    this.state = 6;
                }
                this.prevByte = read;
            }
            // True only if scanIndex changed during this call and the scanner has not stopped. The
            // first scan marker sets scanIndex to 0, which equals its starting value, so only the
            // second marker or a later one reports progress.
            return this.state != 6 && this.scanIndex != previousScanIndex;
        } catch (IOException e) {
            StateChecks.propagate(e);
            throw null;
        }
    }

    public final boolean parseFrom(EncodedImage image) {
        // Nothing new to read if the scanner has stopped or the image holds no bytes beyond the
        // ones already consumed.
        if (this.state == 6 || image.getSize() <= this.position) {
            return false;
        }
        Pool pool = this.input;
        // A 16384-byte buffer is borrowed from the pool for the stream.
        PooledInputStream stream = new PooledInputStream(Objects.requireNonNull(image.getInputStream()), (byte[]) pool.get(16384), pool);
        try {
            // Bytes from earlier calls are skipped because all progress is kept in fields, not in
            // the stream.
            CollectionUtils.skipFully(stream, this.position);
            return scanMarkers(stream);
        } catch (IOException e) {
            StateChecks.propagate(e);
            throw null;
        } finally {
            // The stream is closed on every path, including when an exception is propagated.
            StreamCloser.closeQuietly(stream);
        }
    }
}
