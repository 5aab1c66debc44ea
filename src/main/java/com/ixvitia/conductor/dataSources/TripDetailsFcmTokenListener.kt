/*
 * Handles a fetched Firebase token: it stores the token, sends it to the server with the current
 * trip id and type, and completes the waiting Single with whether that upload succeeded.
 */
package com.ixvitia.conductor.dataSources

import com.google.android.gms.tasks.OnSuccessListener
import com.ixvitia.conductor.models.request.UpdateDeviceInfoRequest

import io.reactivex.rxjava3.core.SingleEmitter

class TripDetailsFcmTokenListener(private val subscriber: TripDetailsFcmSubscriber, private val emitter: SingleEmitter<Boolean>): OnSuccessListener<String> {

    override fun onSuccess(token: String?) {

        if (token != null) {

            subscriber.source.preferenceSource.setFCMToken(token)
            subscriber.source.remoteSource.sendFcm(UpdateDeviceInfoRequest(subscriber.source.tripDetails()?.tripId, token, subscriber.source.tripDetails()?.tripType))
                    .retry(3)
                    .subscribe({
                        emitter.onSuccess(true)
                    }, {
                        emitter.onSuccess(false)
                    })
        }else {
            emitter.onSuccess(false)
        }
    }
}
