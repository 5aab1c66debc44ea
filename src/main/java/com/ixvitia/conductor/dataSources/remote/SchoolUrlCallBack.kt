/*
 * Maps HttpUrlWorker's callbacks to one Observer on the worker's thread: a success gives onNext
 * then onComplete, a failure onError.
 */
package com.ixvitia.conductor.dataSources.remote

import com.ixvitia.conductor.api.HttpUrlWorker
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

class SchoolUrlCallBack(private val observer: Observer<in JSONObject>) : HttpUrlWorker.CallBack {
    override fun onSuccess(response: JSONObject) {
        // The Observer contract requires onSubscribe before any other signal; the empty Disposable
        // cannot stop the request.
        observer.onSubscribe(Disposable.empty())
        observer.onNext(response)
        observer.onComplete()
    }

    override fun onFailure(error: Exception) {
        observer.onSubscribe(Disposable.empty())
        observer.onError(error)
    }
}
