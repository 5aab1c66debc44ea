/*
 * Supplies GPS tracking settings and location upload for the active trip, reading both
 * configuration and trip state from PreferenceProvider. The distance and interval thresholds come
 * from the stored Config and fall back to zero when no config is held. canSendLocation allows
 * uploads only when the trip id is not blank and the trip is not completed. updateLocation sends a
 * batch tagged with that trip id, then runs pending API handling and merges both results. The
 * stored location count is read from DataBaseHandler inside a Single, so the query runs only on
 * subscription.
 */
package com.ixvitia.conductor.dataSources

import android.location.Location

import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.dataSources.remote.BaseRemote
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import com.ixvitia.conductor.dataprovider.db.DataBaseHandler
import com.ixvitia.conductor.kxt.Observable
import com.ixvitia.conductor.models.Config
import com.ixvitia.conductor.models.TripDetails
import com.ixvitia.conductor.models.request.UpdateLocation
import com.ixvitia.conductor.repository.GPSTrackerRepository
import com.ixvitia.conductor.repository.PendingAPIRepository

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers

import javax.inject.Inject

class GPSTrackerDataSource @Inject constructor(val preference: PreferenceProvider,
                                               private val remoteSource: GPSTrackerDataSource.RemoteSource,
                                               private val pending: PendingAPIRepository,
                                               private val dataBaseHandler: DataBaseHandler) : BaseRemote(), GPSTrackerRepository {
    override fun getMINGPSDistance(): Float {
        val config: Config? = preference.getConfig().value
        return config?.MIN_GPS_DISTANCE ?: 0f
    }

    override fun getMinGPSInterval(): Long {
        val config: Config? = preference.getConfig().value
        return config?.MIN_GPS_INTERVEL ?: 0
    }

    override fun saveLastKnownLocation(location: Location) {
        preference.saveLastKnownLocation(location)
    }

    /**
     * Gets the trip id
     */

    override fun getTripId(): String? {
        val tripDetails: TripDetails? = preference.tripDetails
        if (tripDetails != null) {
            return tripDetails.tripId
        }
        return null
    }

    override fun updateLocation(location: MutableList<UpdateLocation.LocationData>): Single<APIResult<String>> {
        // The trip id may be null when no trip details are stored. Pending APIs run only after the
        // upload emits a result, and an upload error ends the chain without running them.
        // UpdateLocationCombiner merges the upload and pending results into the returned value.
        return Observable.applySchedulers (remoteSource.updateLocation(UpdateLocation(preference.tripDetails?.tripId, location))
                .observeOn(Schedulers.io())
                .flatMap({pending.handlePendingAPIs()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())},
                        BiFunction(UpdateLocationCombiner())))
    }

    override fun canSendLocation(): Boolean {
        // A blank id such as " " also blocks sending, as does a completed trip.
        return !preference.tripDetails?.tripId.isNullOrBlank() && !preference.isTripCompleted
    }

    override fun getLocationCount(): Single<Int> {
        return  Observable.applySchedulers(Single.fromCallable {
            dataBaseHandler.getLocationCount()
        })
    }

    interface RemoteSource {

        fun updateLocation(request: UpdateLocation): Single<APIResult<String>>
    }
}
