package com.lorrotor.ralnolix.api.http.response.base

import io.reactivex.ObservableTransformer

object ResponseTransformer {

    /**
     * Same pipeline as ResponseCodeTransformer, but for BaseResponse envelopes rather than
     * BaseCodeResponse.
     */
    fun <T> handleResult(): ObservableTransformer<BaseResponse<T>, Optional<T>> {
        return ObservableTransformer { upstream ->
            upstream.onErrorResumeNext(ResponseHttpMapper())
                .flatMap(ResponseToResultMapper())
        }
    }
}
