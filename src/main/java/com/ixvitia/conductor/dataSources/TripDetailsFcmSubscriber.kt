/*
 * Acts as a Single source that, on each subscription, asks Firebase Messaging for the device token
 * and lets TripDetailsFcmTokenListener complete the emitter once the token arrives.
 */
package com.ixvitia.conductor.dataSources

import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

class TripDetailsFcmSubscriber(val source: TripDetailsViewModelDataSource) : SingleOnSubscribe<Boolean> {


    override fun subscribe(emitter: SingleEmitter<Boolean>) {

        FirebaseMessaging.getInstance().token.addOnSuccessListener(TripDetailsFcmTokenListener(this, emitter))
    }
}
