/*
 * Holds one reusable helper for threading Single chains; T : Any keeps the values non-null, as
 * RxJava 3 requires.
 */
package com.ixvitia.conductor.kxt

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

object Observable {
    /**
     * Work on the io scheduler, result on Android's main thread.
     */
    fun <T : Any> applySchedulers(single: Single<T>): Single<T> =
        single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
