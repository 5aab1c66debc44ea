/*
 * Launches MainActivity with canned server replies and checks the requests sent, the stored
 * preferences and the dialog shown. launch builds and sets up the activity and then waits with
 * idle. shown renders the latest dialog as title|positive text|negative text|cancelable, so a
 * single string comparison checks all four.
 */
package com.ixvitia.conductor

import android.Manifest.permission.READ_PHONE_STATE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.telephony.TelephonyManager
import com.ixvitia.conductor.utils.location.GPSTracker
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

class MainActivityTest : AppTest() {
    /**
     * Builds a successful forceUpdate reply. In these tests "27" causes no update prompt and "28"
     * counts as newer.
     */
    private val forceUpdate = { v: String, t: String -> """{"isSuccess":true,"data":{"versionInfo":{"versionCode":"$v","type":"$t"}}}""" }
    private fun launch() = buildActivity(MainActivity::class.java).setup().get().also { idle() }
    /**
     * -1 and -2 are Android's BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    private fun shown() = getLatestAlertDialog().let { d ->
        shadowOf(d).run { "$title|${d.getButton(-1).text}|${d.getButton(-2).text}|$isCancelable" }
    }

    @Test // IMEI sent to getConfig; config, trip stored; GPS service started
    fun granted() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei("49015")
        val p = app.preferenceProvider.apply { isLocationServiceRequired = true }
        // The dispatcher replaces the reply queue. Any path other than /getConfig receives the
        // forceUpdate reply, so the arrival order of the two requests does not matter.
        server.dispatcher = object : Dispatcher() { // getConfig and forceUpdate run at once
            override fun dispatch(r: RecordedRequest) = MockResponse().setBody(if (r.path != "/getConfig") forceUpdate("27", "MINOR")
                else """{"isSuccess":true,"data":{"config":{"MIN_GPS_INTERVEL":9},"tripDetails":{"tripId":"T1"}}}""")
        }
        launch()
        // Either of the two recorded requests may be /getConfig, so both are taken and checked by
        // membership.
        assertTrue("/getConfig {\"imeiNumber\":\"49015\"}" in listOf(request(), request()))
        assertEquals(9L, p.configs.MIN_GPS_INTERVEL)
        // The config LiveData must hold the same value that was stored in configs.
        assertEquals(p.configs, p.config.value)
        assertEquals("T1", p.tripDetails.tripId)
        assertEquals(GPSTracker::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test // MAJOR: update/exit, not dismissable; MINOR: update/remind later
    fun newerVersion() {
        // The replies are used in order, one per launch: the first launch gets MAJOR and the
        // second gets MINOR.
        answer(forceUpdate("28", "MAJOR"), forceUpdate("28", "MINOR"))
        launch()
        assertEquals("Message|Update|Exit|false", shown())
        launch()
        assertEquals("Message|Update|Remind me later|true", shown())
    }

    @Test // failure: error dialog whose retry asks again
    fun forceUpdateFails() {
        answer("""{"isSuccess":false,"error":{"message":"Down"}}""", forceUpdate("27", "MINOR"))
        launch()
        assertEquals("Down", shadowOf(getLatestAlertDialog()).message)
        assertEquals("Message|Retry|Cancel|true", shown())
        // Clicking Retry must send a second /forceUpdate, which takes the queued "27" reply.
        getLatestAlertDialog().getButton(-1).performClick()
        idle()
        // requestCount includes both calls, and List takes the path of each recorded request in
        // arrival order.
        assertEquals(listOf("/forceUpdate", "/forceUpdate"), List(server.requestCount) { server.takeRequest().path })
    }

    @Test // no base URL: no request
    fun noBaseUrl() {
        app.preferenceProvider.apply { baseUrl = ""; imeiNumber = "1" }
        launch()
        assertEquals(0, server.requestCount)
    }

    @Test // denied: app-permissions dialog with enable/exit
    fun denied() {
        answer(forceUpdate("27", "MINOR"))
        val a = launch()
        // Robolectric records the activity's permission request. Replying PERMISSION_DENIED
        // through the activity's own callback acts as the user refusing.
        val r = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        idle()
        assertEquals("App permissions|Enable|Exit|true", shown())
    }
}
