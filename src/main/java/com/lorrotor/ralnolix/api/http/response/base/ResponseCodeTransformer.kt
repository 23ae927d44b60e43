package com.lorrotor.ralnolix.api.http.response.base

import io.reactivex.ObservableTransformer

object ResponseCodeTransformer {

    /**
     * Upstream errors pass through ResponseHttpMapper first; errors raised later by
     * ResponseToResultMapper bypass it.
     */
    fun <T> handleResult(): ObservableTransformer<BaseCodeResponse<T>, Optional<T>> {
        return ObservableTransformer { upstream ->
            upstream.onErrorResumeNext(ResponseHttpMapper())
                .flatMap(ResponseToResultMapper())
        }
    }
}
