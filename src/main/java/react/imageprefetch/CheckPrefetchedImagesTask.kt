/*
 * Runs in the background to report where the image pipeline holds each URI string in the array,
 * then resolves the promise once with a map from URI to "memory" or "disk". The memory cache is
 * checked first, so a URI found there is reported as "memory" even if it is also on disk. Null,
 * empty and uncached URIs are left out of the map.
 */
package react.imageprefetch

import android.net.Uri

import cache.ImageCacheChoice

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.GuardedAsyncTask
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMapBuilder
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.image.ImageLoaderModule

import app.util2.CallbackDispatcher

class CheckPrefetchedImagesTask(
    private val promise: Promise,
    private val imageLoaderModule: ImageLoaderModule,
    private val uris: ReadableArray,
    context: ReactApplicationContext?
) : GuardedAsyncTask<Void?, Void?>(context!!) {
    override fun doInBackgroundGuarded(vararg params: Void?) {
        val result: WritableMap = Arguments.createMap()
        val resultAccessor = ReadableMapBuilder(result)
        val imagePipeline = imageLoaderModule.getImagePipeline()
        val size = uris.size()
        for (i in 0 until size) {
            val uri = uris.getString(i)
            if (uri == null || uri.length == 0) {
                continue
            }
            val parsedUri: Uri? = Uri.parse(uri)
            val inMemoryCache: Boolean = if (parsedUri == null) {
                false
            } else {
                // The memory cache is looked up by a CallbackDispatcher key built from the parsed
                // URI.
                imagePipeline.bitmapMemoryCache.contains(CallbackDispatcher(parsedUri, 8))
            }
            if (inMemoryCache) {
                resultAccessor.put(uri, "memory")
                continue
            }
            // Checks the disk caches in order and stops at the first hit.
            if (imagePipeline.hasCachedImage(parsedUri, ImageCacheChoice.SMALL) ||
                imagePipeline.hasCachedImage(parsedUri, ImageCacheChoice.DEFAULT) ||
                imagePipeline.hasCachedImage(parsedUri, ImageCacheChoice.DYNAMIC)
            ) {
                resultAccessor.put(uri, "disk")
            }
        }
        promise.resolve(result)
    }
}
