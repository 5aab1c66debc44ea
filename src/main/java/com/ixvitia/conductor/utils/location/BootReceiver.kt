/*
 * Restarts the GPSTracker location service after a boot broadcast, but only when a trip was in
 * progress and fine location permission is granted. The injected preference provider supplies both
 * the trip flag and the stored configs, which are pushed into the live config value before the
 * service intent goes out.
 */
package com.ixvitia.conductor.utils.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class BootReceiver : Hilt_BootReceiver() {
    @Inject
    lateinit var preference: PreferenceProvider


    override fun onReceive(context: Context?, intent: Intent) {
            Log.v("GPSTracker", "BootReceiver onReceive")
            // The Hilt base class performs field injection in its onReceive, so this call must
            // come before preference is read.
            super.onReceive(context, intent)
            // Guards against injection not having happened, in which case the broadcast is
            // ignored.
            if (::preference.isInitialized) {
                if (preference.isTripStarted) {
                    if (checkPermissions(context)) {
                        val config = preference.configs
                        // Publishes the persisted configs so the service sees them from its first
                        // start, before anything else reloads them.
                        preference.config.value = config
                        val intentService = Intent(context, GPSTracker::class.java)
                        // The service can read this extra to tell a boot restart apart from a
                        // normal start.
                        intentService.putExtra(
                            "com.ixvitia.conductor.utils.location.started_from_boot",
                            true
                        )
                        // From Android O on, starting a service from the background requires
                        // startForegroundService, and the service must then promote itself to the
                        // foreground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context?.startForegroundService(intentService)
                        } else {
                            context?.startService(intentService)
                        }
                    }
                }
            }
    }

    /**
     * A null context yields false, so no service start is attempted without a context to check
     * against.
     */
    private fun checkPermissions(context: Context?): Boolean {
        context?.also {
            return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                it,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }?: run {
            return false
        }
        return false
    }
}
