/*
 * Sets up TLS for the HTTP layer: a trust manager that passes server checks to the platform's
 * default X509 trust manager, plus factories for that default manager and for a TLS socket factory
 * built on this class. createSSLSocketFactory installs a TrustAllCerts instance as the only trust
 * manager. During a handshake, checkServerTrusted gets a default manager through
 * createX509TrustManager. Both factories log failures and return null, so callers must handle
 * null.
 */
package com.lorrotor.ralnolix.api.http

import errors.ExceptionFormatter

import app.util2.Logger2

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustAllCerts : X509TrustManager {
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        // Server certificates are checked against the platform's default trust store
        val defaultTrustManager = createX509TrustManager()
            ?: throw CertificateException("No default trust manager available")
        // A new default manager is built on each check, and its CertificateException ends the
        // handshake when the chain does not validate.
        defaultTrustManager.checkServerTrusted(chain, authType)
    }
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }

    companion object {

        private val TAG: String = TrustAllCerts.javaClass.simpleName
        /**
         * Returns null, after logging the stack trace, if the TLS context cannot be created or
         * initialised.
         */
        fun createSSLSocketFactory():SSLSocketFactory?{
            try {
                val sslContext = SSLContext.getInstance("TLS")
                // No key managers are given, so no client certificate is offered, and server
                // validation runs only through checkServerTrusted.
                sslContext.init(null, arrayOf<TrustManager>(TrustAllCerts()), SecureRandom())
                return sslContext.socketFactory
            } catch (e: Exception) {
                Logger2.logError(TAG, ExceptionFormatter.stackTraceOf(e))
                return null
            }
        }

        fun createX509TrustManager(): X509TrustManager?{
            try {
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory load the platform's default trusted CA store.
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = trustManagerFactory.trustManagers
                // Only a single X509TrustManager is accepted. None, several, or a different type
                // raise IllegalStateException, which the catch below logs and turns into null.
                return if (trustManagers.size == 1) {
                    val trustManager = trustManagers[0]
                    if (trustManager is X509TrustManager) {
                        trustManager
                    } else {
                    throw IllegalStateException(
                        StringBuilder().append("Unexpected default trust managers:").append(java.util.Arrays.toString(trustManagers))
                                .toString()
                    )
                    }
                } else {
                throw IllegalStateException(
                    StringBuilder().append("Unexpected default trust managers:").append(java.util.Arrays.toString(trustManagers))
                            .toString()
                )

                }
            } catch (e: Exception) {
                Logger2.logError(TAG, ExceptionFormatter.stackTraceOf(e))
                return null
            }
        }
    }
}
