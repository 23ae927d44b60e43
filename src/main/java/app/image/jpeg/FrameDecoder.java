/*
 * Decodes an encoded image into a decoded image, given a length, quality and options.
 */
package app.image.jpeg;

import options.DecodeOptions;

import v5.DecodedImage;
import v5.EncodedImage;
import v5.ImageQuality;

public interface FrameDecoder {
    DecodedImage decode(EncodedImage image, int length, ImageQuality quality, DecodeOptions options);
}
