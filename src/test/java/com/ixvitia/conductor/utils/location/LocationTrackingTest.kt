/*
 * Tests that GPSTracker restarts at boot, what happens to one simulated GPS fix, and the sending
 * of a pending check-in.
 */
package com.ixvitia.conductor.utils.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.location.LocationManager
import com.ixvitia.conductor.AppTest
import com.ixvitia.conductor.models.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildService
import org.robolectric.Shadows.shadowOf

class LocationTrackingTest : AppTest() {
    private val prefs get() = app.preferenceProvider
    private fun stored() = offMain { app.dataBaseHandler.getLocationCount() }
    private val ok = """{"isSuccess":true}"""

    /**
     * Marks a trip as started with MIN_GPS_DISTANCE 5, optionally grants fine location, and
     * delivers the boot broadcast. Returns the service intent that was started, or null.
     */
    private fun boot(permitted: Boolean): Intent? {
        prefs.isTripStarted = true
        prefs.configs = Config(MIN_GPS_DISTANCE = 5f)
        if (permitted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        return shadowOf(app).nextStartedService
    }

    @Test
    fun bootRestartsTracking() {
        val started = boot(true)!!
        assertEquals(GPSTracker::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("com.ixvitia.conductor.utils.location.started_from_boot", false))
        // The boot path also puts the stored configs into the config LiveData.
        assertEquals(5f, prefs.config.value?.MIN_GPS_DISTANCE)
    }

    @Test
    fun noBootStartWithoutPermission() = assertNull(boot(false))

    private fun fix(completed: Boolean) {
        prefs.tripDetails = TripDetails(tripId = "t1")
        prefs.isTripCompleted = completed
        // Creates the service and starts it with flags 0 and start id 1, so it registers for
        // location updates before the fix is simulated.
        buildService(GPSTracker::class.java).create().startCommand(0, 1)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.5 })
        idle()
    }

    @Test
    fun fixIsUploadedThenDeleted() {
        answer(ok)
        fix(false)
        assertTrue(request().startsWith("""/updateLocation {"tripId":"t1","locations":[{"latitude":"1.5""""))
        // Once the upload succeeds, the stored fix is deleted.
        assertEquals(0, stored())
    }

    @Test
    fun completedTripKeepsFix() {
        // With the trip completed, the fix is stored but not sent, so no reply needs to be queued.
        fix(true)
        assertEquals(1, stored())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun pendingCheckInIsSentThenMarked() {
        prefs.tripDetails = TripDetails(tripId = "t1")
        answer(ok)
        offMain { with(app.dataBaseHandler) {
            clearDBandAddStudents(listOf(Student(studentId = "s1")), TripType.PICK)
            markStudentCheckIn(getStudents()[0].id!!, false, Location(1f, 2f), 9)
            // handlePendingAPIs sends the pending check-in, returns true, and marks the student as
            // sent.
            assertTrue(app.pendingAPIRepository.handlePendingAPIs().blockingGet())
            assertEquals(0, getCheckInOutStudentList().size)
        } }
        assertTrue(request().startsWith("""/updateStudentStatus {"tripId":"t1","studentId":"s1","status":"InBus""""))
    }
}
