package com.lorrotor.ralnolix.api.http

import app.dispatch7.TaskDispatcher
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {
    private val TAG = ServiceGenerator::class.java.simpleName

    /**
     * Builds a client on Business.baseUrl. A non-empty token is sent in the "token" header of every
     * request, the same name under which web pages get it as a cookie.
     */
    fun createRalnolixService(token: String? = null): RalnolixClient {
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                if (token.isNullOrEmpty()) {
                    chain.proceed(request)
                } else {
                    chain.proceed(request.newBuilder().header("token", token).build())
                }
            }
            // TaskDispatcher kind 5 hands each log line to logMessage.
            .addInterceptor(HttpLoggingInterceptor(TaskDispatcher(kind = 5)).setLevel(HttpLoggingInterceptor.Level.BODY))
        val sslSocketFactory = TrustAllCerts.createSSLSocketFactory()
        val trustManager = TrustAllCerts.createX509TrustManager()
        if (sslSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager)
        }
        return Retrofit.Builder()
            .baseUrl(Business.baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(RalnolixClient::class.java)
    }

    fun logMessage(message: String) {
        Logger2.logDebug(TAG, message)
    }
}
