/*
 * Response bodies for the update check, the config fetch and the trip status, with every field
 * nullable and defaulting to null.
 */
package com.ixvitia.conductor.models.response

import com.ixvitia.conductor.models.Config
import com.ixvitia.conductor.models.TripDetails
import com.ixvitia.conductor.models.TypeOfUpdation

data class ForseUpdateResponse(val versionInfo: VersionInfo? = null) {
    data class VersionInfo(val versionCode: String? = null, val type: TypeOfUpdation? = null)
}

data class ConfigResponse(val config: Config? = null, val tripDetails: TripDetails? = null)

/**
 * The status sits one level down, in tripStatus.status.
 */
data class TripStatusResponse(val tripStatus: TripStatus? = null) {
    data class TripStatus(val status: Int? = null)
}
