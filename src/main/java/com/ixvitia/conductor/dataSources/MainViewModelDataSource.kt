/*
 * Gives MainViewModel its start-up facts and calls: the phone-state permission check and request,
 * the IMEI, fixed OS and app type strings, and the force-update and config requests. The request
 * registers a result callback on the activity's registry and launches it when the Single is
 * subscribed, and the Single succeeds when the answer arrives.
 */
package com.ixvitia.conductor.dataSources

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.kxt.Observable
import com.ixvitia.conductor.models.PermissionStatus
import com.ixvitia.conductor.models.request.ForseUpdateRequest
import com.ixvitia.conductor.models.request.GetTripDetailsRequest
import com.ixvitia.conductor.models.response.ConfigResponse
import com.ixvitia.conductor.models.response.ForseUpdateResponse
import com.ixvitia.conductor.repository.MainViewModelRepository
import io.reactivex.rxjava3.core.Single

/**
 * The phone-state permission is asked through the activity; a result with no answer counts as
 * cancelled.
 */
class MainViewModelDataSource(private val activity: ComponentActivity, private val remoteSource: RemoteSource) :
    MainViewModelRepository {

    override fun hasPhoneStatePermission() = ContextCompat.checkSelfPermission(
        activity, Manifest.permission.READ_PHONE_STATE
    ) == PackageManager.PERMISSION_GRANTED

    override fun getPhoneStatePermission(): Single<PermissionStatus> = Single.create { emitter ->
        activity.activityResultRegistry.register("phone_state", ActivityResultContracts.RequestMultiplePermissions()) {
            emitter.onSuccess(
                when {
                    it.isEmpty() -> PermissionStatus.Canceled
                    // With the single permission asked, its own answer decides between Granted and
                    // Denied.
                    it.values.all { granted -> granted } -> PermissionStatus.Granted
                    else -> PermissionStatus.Denied
                }
            )
        }.launch(arrayOf(Manifest.permission.READ_PHONE_STATE))
    }

    /**
     * Without the permission the SecurityException is caught, so the caller gets null instead of a
     * crash.
     */
    override val deviceIMEI: String?
        get() = try {
            (activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei
        } catch (e: SecurityException) {
            null
        }

    override fun getOsType() = "android"

    override fun getAppType() = "conductor"

    /**
     * Only these two go through Observable.applySchedulers; the permission and IMEI parts run on
     * the caller's thread.
     */
    override fun getForceUpdate(request: ForseUpdateRequest) = Observable.applySchedulers(remoteSource.getForceUpdate(request))

    override fun getConfig(request: GetTripDetailsRequest) = Observable.applySchedulers(remoteSource.getConfig(request))

    interface RemoteSource {
        fun getForceUpdate(request: ForseUpdateRequest): Single<APIResult<ForseUpdateResponse>>
        fun getConfig(request: GetTripDetailsRequest): Single<APIResult<ConfigResponse>>
    }
}
