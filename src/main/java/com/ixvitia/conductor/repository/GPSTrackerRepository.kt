/*
 * Supplies GPSTracker with its update thresholds, trip state and upload call; getMinGPSInterval is
 * passed to requestLocationUpdates as milliseconds and getMINGPSDistance as meters.
 */
package com.ixvitia.conductor.repository

import android.location.Location
import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.models.request.UpdateLocation
import io.reactivex.rxjava3.core.Single

interface GPSTrackerRepository {
    fun getMINGPSDistance(): Float
    fun getMinGPSInterval(): Long
    fun saveLastKnownLocation(location: Location)
    fun getTripId(): String?
    fun updateLocation(location: MutableList<UpdateLocation.LocationData>): Single<APIResult<String>>
    fun canSendLocation(): Boolean
    fun getLocationCount(): Single<Int>
}
