/*
 * Builds an RxJava transformer for BaseResponse streams. It recovers upstream errors through
 * ResponseMapper(2), then flat-maps each response through ResponseMapper(3) into Optional
 * payloads.
 */
package com.lorrotor.ralnolix.api.http.response.base

import app.response.ResponseMapper
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

object ResponseTransformer {

    @Suppress("UNCHECKED_CAST")
    fun <T> handleResult(): ObservableTransformer<BaseResponse<T>, Optional<T>> {
        // onErrorResumeNext comes before flatMap, so errors raised by ResponseMapper(3) are not
        // handled by ResponseMapper(2).
        return ObservableTransformer { upstream ->
            upstream.onErrorResumeNext(ResponseMapper(2) as Function<Throwable, Observable<BaseResponse<T>>>)
                .flatMap(ResponseMapper(3) as Function<BaseResponse<T>, Observable<Optional<T>>>)
        }
    }
}
