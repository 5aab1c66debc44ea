/*
 * Fetches the server URL for a school by its code, as an ObservableSource that starts one
 * HttpUrlWorker request per subscription.
 */
package com.ixvitia.conductor.dataSources.remote

import com.ixvitia.conductor.api.HttpUrlWorker

import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer

import org.json.JSONObject

class SchoolUrlObservable(private val schoolCode: String) : ObservableSource<JSONObject> {

    override fun subscribe(observer: Observer<in JSONObject>) {
        // The worker gets a JSON object holding only school_code, and SchoolUrlCallBack receives
        // the outcome along with the observer.
        HttpUrlWorker("https://trackapi.example//api/getMySchoolURL", SchoolUrlCallBack(observer))
                .execute(JSONObject().apply { put("school_code", schoolCode) })
    }
}
