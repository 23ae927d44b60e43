/*
 * Builds an RxJava transformer that turns a stream of BaseCodeResponse into Optional payloads.
 * Upstream errors are swapped for a fallback stream by ResponseMapper(0), and each response is
 * then flat-mapped to Optional values by ResponseMapper(1).
 */
package com.lorrotor.ralnolix.api.http.response.base

import app.response.ResponseMapper
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

object ResponseCodeTransformer {

    /**
     * Upstream errors pass through ResponseMapper(0) first; errors raised later by
     * ResponseMapper(1) bypass it.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> handleResult(): ObservableTransformer<BaseCodeResponse<T>, Optional<T>> {
        // The casts are unchecked because of generic erasure, so a type mismatch in a mapper only
        // fails at runtime, when it is invoked.
        return ObservableTransformer { upstream ->
            upstream.onErrorResumeNext(ResponseMapper(0) as Function<Throwable, Observable<BaseCodeResponse<T>>>)
                .flatMap(ResponseMapper(1) as Function<BaseCodeResponse<T>, Observable<Optional<T>>>)
        }
    }
}
