/*
 * Builds the image pipeline configuration used with a React context: an OkHttp client with a
 * cookie jar feeds the network fetch setting, and one request listener is registered. The builder
 * is returned unbuilt, so callers can still change it before building.
 */
package app.image.config

import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.react.bridge.ReactContext
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import carousel.snap.q_2
import java.util.concurrent.TimeUnit

object ImagePipelineConfigFactory {

  @JvmStatic
  fun createImagePipelineBuilder(reactContext: ReactContext): ImagePipelineConfig.Builder {

    val requestListeners = HashSet<w5.d_2>().apply {
      add(NoOpRequestListener())
    }

    val cookieJarImpl = q_2()

    // Zero timeouts mean OkHttp never times out connects, reads or writes.
    val okHttpClient = OkHttpClient
      .Builder()
      .connectTimeout(0, TimeUnit.MILLISECONDS)
      .readTimeout(0, TimeUnit.MILLISECONDS)
      .writeTimeout(0, TimeUnit.MILLISECONDS)
      .cookieJar(cookieJarImpl)
      .build()

    // The cast only works because the client returns the same jar instance it was given, so
    // setting its field after building still affects the built client.
    val cookieJarContainer = okHttpClient.cookieJar as v6.a_2
    (cookieJarContainer as q_2).a = JavaNetCookieJar(v6.d_2())

    val builder = ImagePipelineConfig.Builder(reactContext.applicationContext)
    builder.c = m5.b_2(okHttpClient)
    builder.c = r6.d_2(okHttpClient)
    builder.b = q5.g_2.AUTO
    builder.d = requestListeners

    builder.g.apply {
      b = true
    }

    return builder
  }

}
