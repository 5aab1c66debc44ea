/*
 * Runs as a foreground service that turns GPS fixes into stored rows and uploads them. Each fix is
 * saved as the last known location and as a row. The insert's callback starts an upload when the
 * repository allows, and only the rows the server accepted are deleted.
 */
package com.ixvitia.conductor.utils.location

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.util.Log
import com.ixvitia.conductor.ConductorApplication
import com.ixvitia.conductor.R
import com.ixvitia.conductor.dataprovider.db.DataBaseHandler
import com.ixvitia.conductor.dataprovider.db.tables.LiveLocationTable
import com.ixvitia.conductor.models.request.UpdateLocation
import com.ixvitia.conductor.repository.GPSTrackerRepository
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The foreground service that stores every location fix and, while a trip may send, uploads the
 * stored fixes and deletes the ones the server took.
 */
class GPSTracker : Service(), LocationListener {
    private lateinit var repository: GPSTrackerRepository
    private lateinit var dataBaseHandler: DataBaseHandler
    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val app = application as ConductorApplication
        repository = app.gpsTrackerDataSource
        dataBaseHandler = app.dataBaseHandler
    }

    /**
     * The location permission is not checked here; it must already be granted, or
     * requestLocationUpdates throws a SecurityException.
     */
    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The channel must exist before startForeground on Android 8 and later.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
        startForeground(
            1, Notification.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name)).build()
        )
        // Registering the same listener again replaces the earlier request, so repeated start
        // commands do not stack listeners.
        getSystemService(LocationManager::class.java).requestLocationUpdates(
            LocationManager.GPS_PROVIDER, repository.getMinGPSInterval(), repository.getMINGPSDistance(), this
        )
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent, which this method never reads.
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        repository.saveLastKnownLocation(location)
        val row = LiveLocationTable(
            latitude = location.latitude.toString(),
            longitude = location.longitude.toString(),
            bearing = location.bearing.toString(),
            updatetime = location.time.toString()
        )
        dataBaseHandler.addLocation(row, object : DataBaseHandler.OnDbOperationCompleted<Long> {
            override fun onCompleted(param: Long) {
                // The check runs only after the insert finishes, so the new fix is already among
                // the rows the upload reads.
                if (repository.canSendLocation()) sendLocations()
            }
        })
    }

    private fun sendLocations() {
        dataBaseHandler.getAllLocationListAsync(object : DataBaseHandler.OnDbOperationCompleted<List<LiveLocationTable>> {
            override fun onCompleted(param: List<LiveLocationTable>) {
                // Every stored row goes out, not just the newest: three rows left from a failed
                // upload plus one new fix send four.
                val locations = param.map { UpdateLocation.LocationData(it.latitude, it.longitude, it.bearing, it.updatetime) }
                disposables.add(repository.updateLocation(locations.toMutableList()).subscribe({
                    // Deletes exactly the rows captured in param, so fixes stored while the
                    // request was running stay for the next upload; a non-success answer deletes
                    // nothing.
                    if (it.isSuccess) dataBaseHandler.deleteLocationsById(param, object : DataBaseHandler.OnDbOperationCompleted<Unit> {
                        override fun onCompleted(param: Unit) {}
                    })
                }, { Log.e("GPSTracker", "Location upload failed", it) }))
            }
        })
    }

    override fun onDestroy() {
        getSystemService(LocationManager::class.java).removeUpdates(this)
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "gps_tracker"
    }
}
