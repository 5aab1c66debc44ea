/*
 * Backs the trip screen: trip details and config, trip start and completion, time checks, the
 * student list, trip status calls, pending uploads, bulk drop and clearing local data, with
 * network and database work returned as Singles.
 */
package com.ixvitia.conductor.repository

import androidx.lifecycle.MutableLiveData
import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.models.Config
import com.ixvitia.conductor.models.Student
import com.ixvitia.conductor.models.TripDetails
import com.ixvitia.conductor.models.request.GetStudentListRequest
import com.ixvitia.conductor.models.response.TripStatusResponse
import io.reactivex.rxjava3.core.Single

interface TripDetailsViewModelRepository {
    fun tripDetails(): TripDetails?
    fun config(): MutableLiveData<Config>
    /**
     * True while the trip runs, so the next action ends it.
     */
    fun isTripEnded(): Boolean
    var isLocationServiceRequired: Boolean
    fun startTrip()
    fun setTripCompleted()
    fun isPickTrip(): Boolean
    fun getSystemTime(): Long
    fun allowDriverStartTripBeforeMins(): Long
    fun sendFcm(): Single<Boolean>
    fun getStudentList(request: GetStudentListRequest): Single<APIResult<List<Student>>>
    fun updateTripStatus(status: Int): Single<APIResult<String>>
    val tripStatus: Single<APIResult<TripStatusResponse>>
    fun deleteAllData(): Single<Boolean>
    /**
     * BulkDropConsumer clears the bulk-drop flag whatever Boolean comes back.
     */
    fun bulkDrop(): Single<Boolean>
    /**
     * Its result drives HandlePendingAPIsConsumer, which ignores the Boolean.
     */
    fun handlePendingAPIs(): Single<Boolean>
}
