/*
 * Request bodies sent to the server for locations, support, device info, update checks, trip
 * details, the student list, and trip or student status.
 */
package com.ixvitia.conductor.models.request

import com.ixvitia.conductor.dataprovider.db.tables.Status
import com.ixvitia.conductor.models.TripType

data class UpdateLocation(val tripId: String?, val locations: List<LocationData>) {
    /**
     * All fields are strings; GPSTracker fills them from the stored location row.
     */
    data class LocationData(val latitude: String?, val longitude: String?, val bearing: String?, val updatetime: String?)
}

class TechnicalSupportRequest {
    var subject: String? = null
    var messages: String? = null
    var imeiNumber: String? = null
    var deviceInfo: String? = null
}

data class UpdateDeviceInfoRequest(val tripId: String?, val fcmToken: String, val tripType: TripType?)

/**
 * Filled after construction with apply, as AboutUsViewModel does.
 */
class ForseUpdateRequest {
    var os_type: String? = null
    var app_type: String? = null
}

data class GetTripDetailsRequest(val imeiNumber: String?)

data class GetStudentListRequest(val tripId: String?)

/**
 * status 0 starts the trip, 1 ends it; null asks for the trip's status.
 */
data class TripStatusRequest(val tripId: String?, val status: Int? = null)

/**
 * status must be given, while position, time and isManual may be null.
 */
data class StudentStatusRequest(
    val tripId: String?,
    val studentId: String?,
    val status: Status,
    val latitude: Float?,
    val longitude: Float?,
    val time: Long?,
    val isManual: Boolean?
)
