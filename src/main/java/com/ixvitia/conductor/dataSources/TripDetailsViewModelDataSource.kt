/*
 * Backs TripDetailsViewModel: trip details and flags are kept in PreferenceProvider, students in
 * the database, and server calls go through RemoteSource, filled by RXRetrofit in
 * ConductorApplication. Network and database work goes through Observable.applySchedulers, while
 * preference reads and writes run directly on the caller.
 */
package com.ixvitia.conductor.dataSources

import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import com.ixvitia.conductor.dataprovider.db.DataBaseHandler
import com.ixvitia.conductor.dataprovider.db.tables.Status
import com.ixvitia.conductor.kxt.Observable
import com.ixvitia.conductor.models.Location
import com.ixvitia.conductor.models.Student
import com.ixvitia.conductor.models.TripType
import com.ixvitia.conductor.models.request.GetStudentListRequest
import com.ixvitia.conductor.models.request.TripStatusRequest
import com.ixvitia.conductor.models.request.UpdateDeviceInfoRequest
import com.ixvitia.conductor.models.response.TripStatusResponse
import com.ixvitia.conductor.repository.PendingAPIRepository
import com.ixvitia.conductor.repository.TripDetailsViewModelRepository
import io.reactivex.rxjava3.core.Single

class TripDetailsViewModelDataSource(
    val preferenceSource: PreferenceProvider,
    val remoteSource: RemoteSource,
    private val dataBaseHandler: DataBaseHandler,
    private val pending: PendingAPIRepository
) : TripDetailsViewModelRepository {

    override fun tripDetails() = preferenceSource.tripDetails

    override fun config() = preferenceSource.getConfig()

    override fun isTripEnded() = preferenceSource.isTripStarted

    override var isLocationServiceRequired: Boolean
        get() = preferenceSource.isLocationServiceRequired
        set(value) {
            preferenceSource.isLocationServiceRequired = value
        }

    /**
     * startTrip and setTripCompleted always write both flags, so the two stay opposite after
     * either; apply makes the new values readable at once while the file is written in the
     * background.
     */
    override fun startTrip() {
        preferenceSource.isTripStarted = true
        preferenceSource.isTripCompleted = false
    }

    override fun setTripCompleted() {
        preferenceSource.isTripStarted = false
        preferenceSource.isTripCompleted = true
    }

    override fun isPickTrip() = tripDetails()?.tripType == TripType.PICK

    override fun getSystemTime() = System.currentTimeMillis()

    /**
     * Reads the live config, so it is 0 until a config has been posted to it.
     */
    override fun allowDriverStartTripBeforeMins() = config().value?.ALLOW_DRIVER_START_TRIP_BEFORE_MINS ?: 0L

    /**
     * Single.create defers the work, so nothing is sent until subscription, once per subscriber.
     */
    override fun sendFcm(): Single<Boolean> = Single.create(TripDetailsFcmSubscriber(this))

    override fun getStudentList(request: GetStudentListRequest) = Observable.applySchedulers(remoteSource.getStudentList(request))

    /**
     * The trip id is read from the stored details at call time and is null when none are stored.
     */
    override fun updateTripStatus(status: Int) =
        Observable.applySchedulers(remoteSource.updateTripStatus(TripStatusRequest(tripDetails()?.tripId, status)))

    /**
     * A getter, so each read builds a new request for the trip stored at that moment.
     */
    override val tripStatus
        get() = Observable.applySchedulers(remoteSource.getTripStatus(TripStatusRequest(tripDetails()?.tripId)))

    override fun deleteAllData() = Observable.applySchedulers(Single.fromCallable { dataBaseHandler.deleteAllData() })

    /**
     * Every student in the bus is dropped at the last known location and now, then the drops are
     * uploaded.
     */
    override fun bulkDrop() = Observable.applySchedulers(Single.fromCallable {
        // Without a saved location, a default Location() is used.
        val location = preferenceSource.lastKnownLocation ?: Location()
        val now = System.currentTimeMillis()
        // Only students in the bus are checked out, each with true and the same place and time,
        // and a missing id is passed as 0; flatMap starts the upload only after every mark is
        // written, and its Boolean becomes the result.
        dataBaseHandler.getStudents().filter { it.status == Status.InBus }
            .forEach { dataBaseHandler.markStudentCheckOut(it.id ?: 0, true, location, now) }
    }.flatMap { pending.handlePendingAPIs() })

    override fun handlePendingAPIs() = Observable.applySchedulers(pending.handlePendingAPIs())

    interface RemoteSource {
        fun sendFcm(request: UpdateDeviceInfoRequest): Single<APIResult<String>>
        fun getStudentList(request: GetStudentListRequest): Single<APIResult<List<Student>>>
        fun updateTripStatus(request: TripStatusRequest): Single<APIResult<String>>
        fun getTripStatus(request: TripStatusRequest): Single<APIResult<TripStatusResponse>>
    }
}
