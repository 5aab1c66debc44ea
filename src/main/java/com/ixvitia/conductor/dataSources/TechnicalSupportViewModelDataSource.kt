/*
 * Gives the technical support screen its contact data. The support email and phone come from the
 * stored Config, the IMEI from preferences, and a device description from platform build fields.
 * Support requests are passed unchanged to the injected RemoteSource.
 */
package com.ixvitia.conductor.dataSources

import android.os.Build

import com.ixvitia.conductor.BuildConfig
import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import com.ixvitia.conductor.models.Config
import com.ixvitia.conductor.models.request.TechnicalSupportRequest
import com.ixvitia.conductor.repository.TechnicalSupportViewModelRepository

import io.reactivex.rxjava3.core.Single

import javax.inject.Inject

class TechnicalSupportViewModelDataSource @Inject constructor(private val preferenceSource: PreferenceProvider,
                                                              private val remoteSource: TechnicalSupportViewModelDataSource.RemoteSource) : TechnicalSupportViewModelRepository {


    /**
     * Null when no Config is held yet; the same holds for the contact below.
     */
    override fun getTechnicalSupportEmail(): String? {
        val config: Config? = preferenceSource.getConfig().value
        return config?.TECHNICAL_SUPPORT_EMAIL
    }

    override fun getTechnicalSupportContact(): String? {
        val config: Config? = preferenceSource.getConfig().value
        return config?.TECHNICAL_SUPPORT_CONTACT
    }

    override fun getIMEINumber(): String?{
        return preferenceSource.imeiNumber
    }

    override fun getDeviceInfo(): String {
        // Builds one string such as
        // "Os:Android-<manufacturer>-model-<brand>-<model>-sdk:<level>-v:<version code>".
        return "Os:Android-"+ Build.MANUFACTURER+"-model-"+Build.BRAND+"-"+Build.MODEL+"-sdk:"+Build.VERSION.SDK_INT+"-v:"+BuildConfig.VERSION_CODE
    }

    /**
     * No scheduler is applied here, so the caller chooses the threads the request runs on.
     */
    override fun getTechnicalSupport(request: TechnicalSupportRequest): Single<APIResult<String>> {
      return  remoteSource.getTechnicalSupport(request)
    }

    /**
     * Supplied through injection; its one call sends the support request.
     */
    interface RemoteSource {
        fun getTechnicalSupport(request: TechnicalSupportRequest ): Single<APIResult<String>>

    }
}
