/*
 * Drives start-up: it makes sure a device IMEI is stored, asking for phone-state permission if
 * needed, then loads configs keyed by that IMEI. It also starts or stops the location service
 * according to a stored flag and checks the server for a newer app version. Dialogs, navigation
 * and app-level actions such as exit or finish are sent through the base view model as messages
 * and intents. Network calls are added to the base disposables.
 */
package com.ixvitia.conductor.viewmodel

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.ixvitia.conductor.BuildConfig
import com.ixvitia.conductor.R
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import com.ixvitia.conductor.models.PermissionStatus
import com.ixvitia.conductor.models.TypeOfUpdation
import com.ixvitia.conductor.models.request.ForseUpdateRequest
import com.ixvitia.conductor.models.request.GetTripDetailsRequest
import com.ixvitia.conductor.repository.MainViewModelRepository
import com.qaptive.base.models.Message

class MainViewModel
    (
    private val repository: MainViewModelRepository,
    val preference: PreferenceProvider
) : IxvitiaBaseViewModel() {
    private val TAG = this.javaClass.simpleName
    // A blank base URL skips every step, including the update check.
    fun initViewModel() {
        if (preference.baseUrl.isNotBlank()) {
            // Configs are fetched only after an IMEI exists, because the default config request is
            // built from it.
            if (preference.imeiNumber == null) {
                if (repository.hasPhoneStatePermission()) saveImei()
                else {
                    repository.getPhoneStatePermission().subscribe(
                        {
                            onRequestPermissionsResult(it)
                        },
                        InitViewModelErrorConsumer
                    )
                }
            } else {
                getConfigs()
            }
            // The broadcast action names the decision; the receiver of these intents starts or
            // stops the service.
            if (preference.isLocationServiceRequired) {
                performTask(Intent("com.ixvitia.start_location_service"), null)
            }else{
                performTask(Intent("com.ixvitia.stop_location_service"), null)
            }
            apiForceUpdate()

        }
    }

    var updateClickFlag: Boolean = false

    // Reads the IMEI from the repository and stores it. If the device returns none, a dialog that
    // cannot be dismissed offers only login or exit.
    private fun saveImei() {
        preference.imeiNumber = repository.deviceIMEI
        if (preference.imeiNumber != null) getConfigs()
        else {
            Message().apply {
                messageRes = R.string.devide_ime_not_available_error
                positiveButtonRes = R.string.login
                positiveAction = {
                    onNavigate(R.id.action_splashFragment_to_loginFragment)
                }
                negativeButtonRes = R.string.exit
                negativeAction = {
                    performTask(Intent("com.ixvitia.exit_app"), null)
                }
                canDismiss = false
            }.run {
                showInfo(this)
            }
        }
    }

    // Granted retries saving the IMEI. Denied explains why and offers the app's system settings
    // page. Canceled is only logged, and any other status is ignored.
    private fun onRequestPermissionsResult(permissionStatus: PermissionStatus) {
        when (permissionStatus) {
            PermissionStatus.Granted -> {
                saveImei()
            }
            PermissionStatus.Denied -> {
                showInfo(R.string.app_permissions,
                    R.string.permission_denied_explanation,
                    R.string.enable,
                    {
                        val intent = Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts(
                                "package",
                                BuildConfig.APPLICATION_ID,
                                null
                            )
                            flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        // After opening settings, the current activity is finished, so the app
                        // restarts once the user returns.
                        onNavigateToActivity(intent, false)
                        performTask(Intent("com.ixvitia.finish_activity"), null)
                    },
                    R.string.exit,
                    {
                        performTask(Intent("com.ixvitia.finish_activity"), null)
                    })
            }
            PermissionStatus.Canceled -> {
                Log.v(TAG, "User interaction was cancelled.")
            }
            else -> {}
        }
    }

    // Sends the OS and app type to the server and compares the returned version code with the
    // installed build. A MAJOR update shows a dialog offering only update or exit; any other type
    // allows remind me later.
    fun apiForceUpdate() {
        val request = ForseUpdateRequest().apply {
            os_type = repository.getOsType()
            app_type = repository.getAppType()
        }
        add(repository.getForceUpdate(request).subscribe(
            { apiResult ->
                if (apiResult.isSuccess) {
                    // version code of the installed build
                    val myVersionCode = BuildConfig.VERSION_CODE
                    // A missing version code falls back to the installed one, so no dialog appears. A
                    // non-numeric code makes toInt throw.
                    val newVersionCode = apiResult.data?.versionInfo?.versionCode?.toInt() ?: myVersionCode
                    // Example: installed 12 and server "14" makes 12 < 14, so a dialog appears; an
                    // equal or lower code shows nothing.
                    if (myVersionCode < newVersionCode){
                            if(apiResult.data?.versionInfo?.type == TypeOfUpdation.MAJOR) {
                                showInfo(
                                    R.string.message, R.string.new_version_is_avialable,
                                    R.string.update,
                                    ForceUpdateNowAction(this),
                                    R.string.exit,
                                    ForceUpdateExitAction(this),
                                    false,
                                    false
                                )
                            } else {
                                showInfo(
                                    R.string.message, R.string.new_version_is_avialable,
                                    R.string.update,
                                    ForceUpdateOptionalAction(this),
                                    R.string.remind_me_later,
                                    ForceUpdateRemindLaterAction
                                )
                            }
                    }
                } else {
                    // A failure result with an error offers retry through ForceUpdateRetryAction.
                    // Stream errors are handled separately by ForceUpdateErrorConsumer.
                    apiResult.error?.let {
                        showErrorDialogue(
                            it,
                            positiveButton = R.string.retry,
                            negativeButton = R.string.cancel,
                            positiveAction = ForceUpdateRetryAction(this)
                        )
                    }
                }
            }, ForceUpdateErrorConsumer(this)
        ))
    }

    // The default request reads the stored IMEI at call time, so after saveImei it carries the
    // freshly saved value.
    fun getConfigs(request: GetTripDetailsRequest = GetTripDetailsRequest(preference.imeiNumber)) {
        add(
            repository.getConfig(request)
                .subscribe(
                    GetConfigsSuccessConsumer(this),
                    GetConfigsErrorConsumer(this)
                )
        )
    }

}
