/*
 * Supplies the support screen's contact details, IMEI and device info, and sends the support
 * request; every getter except getDeviceInfo may return null.
 */
package com.ixvitia.conductor.repository

import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.models.request.TechnicalSupportRequest
import io.reactivex.rxjava3.core.Single

interface TechnicalSupportViewModelRepository {
    fun getTechnicalSupportEmail(): String?
    fun getTechnicalSupportContact(): String?
    fun getIMEINumber(): String?
    fun getDeviceInfo(): String
    fun getTechnicalSupport(request: TechnicalSupportRequest): Single<APIResult<String>>
}
