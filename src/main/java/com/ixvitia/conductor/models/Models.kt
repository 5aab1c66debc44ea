/*
 * Plain data carried between the database and the network: students with up to three parent slots,
 * locations, trip details, server config and small enums.
 */
package com.ixvitia.conductor.models

import com.ixvitia.conductor.dataprovider.db.tables.Status

/**
 * parentCount defaults to 0 and is filled by StudentTable.toStudent, separately from the parent1
 * to parent3 slots.
 */
data class Student(
    var id: Long? = null,
    var studentId: String? = null,
    var name: String? = null,
    var status: Status? = null,
    var boardingSequence: Int? = null,
    var parent1: Parent? = null,
    var parent2: Parent? = null,
    var parent3: Parent? = null,
    var parentCount: Int = 0
)

data class Parent(var name: String? = null, var relation: String? = null, var contanctNumber: String? = null)

data class Location(var latitude: Float? = null, var longitude: Float? = null)

enum class TripType { PICK, DROP, STAY_BACK }

/**
 * startTime is "dd-MM-yyyy HH:mm".
 */
data class TripDetails(
    var tripId: String? = null,
    var tripType: TripType? = null,
    var accessId: String? = null,
    var startTime: String? = null
)

/**
 * Every setting is nullable with a null default, so readers need their own fallback.
 */
data class Config(
    var MIN_GPS_DISTANCE: Float? = null,
    var MIN_GPS_INTERVEL: Long? = null,
    var TECHNICAL_SUPPORT_EMAIL: String? = null,
    var TECHNICAL_SUPPORT_CONTACT: String? = null,
    var scanType: ScanType? = null,
    var ALLOW_DRIVER_START_TRIP_BEFORE_MINS: Long? = null
)

enum class ScanType { LOGIN, NFC, QRCode }

enum class PermissionStatus { Granted, Denied, Canceled }

enum class TypeOfUpdation { MAJOR, MINOR }

/**
 * Milliseconds until the trip may be started.
 */
data class CounterTask(val millis: Long)
