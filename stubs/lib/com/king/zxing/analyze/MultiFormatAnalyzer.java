// Stand-in for the unserved jenly zxing-lite library (com.king.zxing): the camera-scan analyzer
// that reads codes from camera frames with zxing core. Own code written from the callers; called
// members only.
package com.king.zxing.analyze;

import android.graphics.ImageFormat;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.FrameMetadata;
import com.king.camera.scan.analyze.Analyzer;
import com.king.zxing.DecodeConfig;

import java.nio.ByteBuffer;

public class MultiFormatAnalyzer implements Analyzer<Result> {
    private final DecodeConfig config;
    private final MultiFormatReader reader = new MultiFormatReader();

    public MultiFormatAnalyzer(DecodeConfig config) {
        this.config = config == null ? new DecodeConfig() : config;
        reader.setHints(this.config.getHints());
    }

    @Override
    public void analyze(@NonNull ImageProxy image, @NonNull OnAnalyzeListener<Result> listener) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The luminance (Y) plane is all the decoder needs; its rows may be padded.
        ImageProxy.PlaneProxy plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        byte[] data = new byte[width * height];
        for (int row = 0; row < height; row++) {
            buffer.position(row * rowStride);
            buffer.get(data, row * width, Math.min(width, buffer.remaining()));
        }
        Result result = decode(data, width, height);
        if (result == null && config.isSupportVerticalCode()) {
            result = decode(rotate(data, width, height), height, width);
        }
        if (result != null) {
            listener.onSuccess(new AnalyzeResult<>(data, ImageFormat.YUV_420_888,
                    new FrameMetadata(width, height, image.getImageInfo().getRotationDegrees()), result));
        } else {
            listener.onFailure(null);
        }
    }

    private Result decode(byte[] data, int width, int height) {
        Result result = null;
        if (!config.isFullAreaScan()) {
            int size = (int) (Math.min(width, height) * config.getAreaRectRatio());
            result = decode(new PlanarYUVLuminanceSource(data, width, height,
                    (width - size) / 2, (height - size) / 2, size, size, false));
        }
        if (result == null && (config.isFullAreaScan() || config.isMultiDecode())) {
            result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        }
        return result;
    }

    private Result decode(LuminanceSource source) {
        Result result = decodeOnce(source);
        if (result == null && config.isSupportLuminanceInvert()) {
            result = decodeOnce(source.invert());
        }
        return result;
    }

    private Result decodeOnce(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** The Y plane turned 90 degrees clockwise: width and height swap. */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] out = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return out;
    }
}
