/*
 * Extension functions that unwrap a response stream into Optional payloads, then run the work on
 * the io scheduler and deliver it on the Android main thread.
 */
package com.lorrotor.ralnolix.api.http

import com.lorrotor.ralnolix.api.http.response.base.BaseCodeResponse
import com.lorrotor.ralnolix.api.http.response.base.BaseResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.api.http.response.base.ResponseCodeTransformer
import com.lorrotor.ralnolix.api.http.response.base.ResponseTransformer

import io.reactivex.Observable

//FunC Extension
@Synchronized
fun <T> Observable<BaseResponse<T>>.configuration(): Observable<Optional<T>> {
    // Unwrapping has to come first, because Obs_io_main only accepts streams of Optional<T>, and
    // handleResult is what turns the response into one.
    return this
            .compose(ResponseTransformer.handleResult())
            .compose(RxScheduler.Obs_io_main())

}

//FunC Extension
@Synchronized
fun <T> Observable<BaseCodeResponse<T>>.configurationCode(): Observable<Optional<T>> {
    return this
            .compose(ResponseCodeTransformer.handleResult())
            .compose(RxScheduler.Obs_io_main())

}
