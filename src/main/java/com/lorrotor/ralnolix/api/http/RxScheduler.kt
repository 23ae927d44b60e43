/*
 * Supplies RxJava transformers that run upstream work on the io scheduler and deliver emissions on
 * the Android main thread. Each public factory wraps one private helper for use with compose, and
 * the factories differ only in stream kind and element type.
 */
package com.lorrotor.ralnolix.api.http

import com.lorrotor.ralnolix.api.http.response.base.Optional

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

object RxScheduler {

    /**
     * subscribeOn picks where subscription and upstream work run, while observeOn moves only
     * downstream emissions to the main thread.
     */
    private fun <T> applyObservableLocalIoMain(upstream: Observable<T>): ObservableSource<T>{
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun <T> applyObservableIoMain(upstream: Observable<T>): ObservableSource<T> {
     return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    private fun <T> applyFlowableIoMain(upstream: Flowable<T>): Publisher<T> {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    //Transformer
    fun <T> Obs_io_main(): ObservableTransformer<Optional<T>, Optional<T>> {
        return ObservableTransformer { upstream -> applyObservableIoMain(upstream) }
    }

    /**
     * Unlike Obs_io_main, it accepts any element type, so streams not wrapped in Optional can use
     * it.
     */
    fun <T> Obs_local_io_main(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> applyObservableLocalIoMain(upstream) }
    }

    fun <T> Flo_io_main(): FlowableTransformer<Optional<T>, Optional<T>> {
        return FlowableTransformer { upstream -> applyFlowableIoMain(upstream) }
    }

}
