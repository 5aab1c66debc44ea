/*
 * Launches MainActivity once against the server named by the system property standin.url, with the
 * phone-state permission granted and the IMEI taken from standin.imei. Unlike AppTest, it has no
 * counted executors, so it waits by polling.
 */
package com.ixvitia.conductor

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.telephony.TelephonyManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The README's start command, not part of the test run: the splash against the server at
 * -Dstandin.url, printing what the screen then shows.
 */
@RunWith(RobolectricTestRunner::class)
class SplashOnStandIn {
    @Test
    fun showSplash() {
        val app = RuntimeEnvironment.getApplication() as ConductorApplication
        // System.getProperty returns null when the property is not passed.
        app.preferenceProvider.baseUrl = System.getProperty("standin.url")
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei(System.getProperty("standin.imei"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs at most 100 rounds and idles the main looper in each one. It sleeps 100 ms only
        // while no dialog exists, so it waits about ten seconds at most for real replies.
        repeat(100) {
            if (ShadowAlertDialog.getLatestAlertDialog() == null) Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("Stored config: ${app.preferenceProvider.configs}\nTrip: ${app.preferenceProvider.tripDetails}")
        // When no dialog appeared, it prints that fact and returns early.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() ?: return println("No dialog shown")
        println("Dialog: ${shadowOf(dialog).title} / ${shadowOf(dialog).message} [${dialog.getButton(AlertDialog.BUTTON_POSITIVE).text}] [${dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text}]")
    }
}
