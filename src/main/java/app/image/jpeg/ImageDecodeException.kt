/*
 * Runtime exception that carries a message together with the related EncodedImage.
 */
package app.image.jpeg

import v5.EncodedImage

class ImageDecodeException(message: String?, val encodedImage: EncodedImage) : RuntimeException(message)
