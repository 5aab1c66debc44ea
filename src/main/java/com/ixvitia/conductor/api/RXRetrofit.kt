/*
 * One RXRetrofit fills the RemoteSource of the GPS, support, trip, start-up and pending-upload
 * data sources, each call passing straight to the Retrofit API. Every call reads api first, which
 * compares the cached client's URL with the stored one, so a base URL saved through
 * PreferenceProvider applies from the next request with no restart. Gson turns request objects
 * into JSON bodies and answers into APIResult.
 */
package com.ixvitia.conductor.api

import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.dataSources.GPSTrackerDataSource
import com.ixvitia.conductor.dataSources.MainViewModelDataSource
import com.ixvitia.conductor.dataSources.PendingAPIDataSource
import com.ixvitia.conductor.dataSources.TechnicalSupportViewModelDataSource
import com.ixvitia.conductor.dataSources.TripDetailsViewModelDataSource
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import com.ixvitia.conductor.models.Student
import com.ixvitia.conductor.models.request.ForseUpdateRequest
import com.ixvitia.conductor.models.request.GetStudentListRequest
import com.ixvitia.conductor.models.request.GetTripDetailsRequest
import com.ixvitia.conductor.models.request.StudentStatusRequest
import com.ixvitia.conductor.models.request.TechnicalSupportRequest
import com.ixvitia.conductor.models.request.TripStatusRequest
import com.ixvitia.conductor.models.request.UpdateDeviceInfoRequest
import com.ixvitia.conductor.models.request.UpdateLocation
import com.ixvitia.conductor.models.response.ConfigResponse
import com.ixvitia.conductor.models.response.ForseUpdateResponse
import com.ixvitia.conductor.models.response.TripStatusResponse
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The app's server on PreferenceProvider's base URL; every call runs on the io scheduler. The client
 * is built again when the stored base URL changes.
 */
class RXRetrofit(private val preference: PreferenceProvider) : GPSTrackerDataSource.RemoteSource,
    TechnicalSupportViewModelDataSource.RemoteSource, TripDetailsViewModelDataSource.RemoteSource,
    MainViewModelDataSource.RemoteSource, PendingAPIDataSource.RemoteSource {

    /**
     * Each path is resolved against the base URL, which Retrofit only accepts when it ends with
     * '/'. An answer with isSuccess false is still a success of the Single, while HTTP error codes
     * and network failures end it with an error.
     */
    interface API {
        @POST("updateLocation")
        fun updateLocation(@Body request: UpdateLocation): Single<APIResult<String>>

        @POST("technicalSupport")
        fun getTechnicalSupport(@Body request: TechnicalSupportRequest): Single<APIResult<String>>

        @POST("updateDeviceInfo")
        fun sendFcm(@Body request: UpdateDeviceInfoRequest): Single<APIResult<String>>

        @POST("getStudentList")
        fun getStudentList(@Body request: GetStudentListRequest): Single<APIResult<List<Student>>>

        @POST("updateTripStatus")
        fun updateTripStatus(@Body request: TripStatusRequest): Single<APIResult<String>>

        @POST("getTripStatus")
        fun getTripStatus(@Body request: TripStatusRequest): Single<APIResult<TripStatusResponse>>

        @POST("forceUpdate")
        fun getForceUpdate(@Body request: ForseUpdateRequest): Single<APIResult<ForseUpdateResponse>>

        @POST("getConfig")
        fun getConfig(@Body request: GetTripDetailsRequest): Single<APIResult<ConfigResponse>>

        @POST("updateStudentStatus")
        fun updateStudentStatus(@Body request: StudentStatusRequest): Single<APIResult<String>>
    }

    /**
     * The built API paired with the URL it was made for; null until api is first read.
     */
    private var client: Pair<String, API>? = null

    val api: API
        /**
         * Synchronized so two threads reading api after a URL change build one client between
         * them; e.g. with URL A cached and B now stored, the next read builds for B and replaces
         * the pair, and later reads reuse it until the stored URL changes again.
         */
        @Synchronized get() = client?.takeIf { it.first == preference.baseUrl }?.second
            ?: Retrofit.Builder().baseUrl(preference.baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(API::class.java)
                .also { client = preference.baseUrl to it }

    /**
     * Each override reads api afresh, so the URL check runs once per call.
     */
    override fun updateLocation(request: UpdateLocation) = api.updateLocation(request)
    override fun getTechnicalSupport(request: TechnicalSupportRequest) = api.getTechnicalSupport(request)
    override fun sendFcm(request: UpdateDeviceInfoRequest) = api.sendFcm(request)
    override fun getStudentList(request: GetStudentListRequest) = api.getStudentList(request)
    override fun updateTripStatus(request: TripStatusRequest) = api.updateTripStatus(request)
    override fun getTripStatus(request: TripStatusRequest) = api.getTripStatus(request)
    override fun getForceUpdate(request: ForseUpdateRequest) = api.getForceUpdate(request)
    override fun getConfig(request: GetTripDetailsRequest) = api.getConfig(request)
    override fun updateStudentStatus(request: StudentStatusRequest) = api.updateStudentStatus(request)
}
