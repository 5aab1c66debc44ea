/*
 * Gives view models the phone-state permission check and request, the device IMEI, the OS and app
 * type, and the update-check and config calls, each returned as a Single.
 */
package com.ixvitia.conductor.repository

import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.models.PermissionStatus
import com.ixvitia.conductor.models.request.ForseUpdateRequest
import com.ixvitia.conductor.models.request.GetTripDetailsRequest
import com.ixvitia.conductor.models.response.ConfigResponse
import com.ixvitia.conductor.models.response.ForseUpdateResponse
import io.reactivex.rxjava3.core.Single

interface MainViewModelRepository {
    fun hasPhoneStatePermission(): Boolean
    fun getPhoneStatePermission(): Single<PermissionStatus>
    val deviceIMEI: String?
    fun getOsType(): String
    fun getAppType(): String
    /**
     * AboutUsViewModel fills the request from getOsType and getAppType before calling.
     */
    fun getForceUpdate(request: ForseUpdateRequest): Single<APIResult<ForseUpdateResponse>>
    fun getConfig(request: GetTripDetailsRequest): Single<APIResult<ConfigResponse>>
}
