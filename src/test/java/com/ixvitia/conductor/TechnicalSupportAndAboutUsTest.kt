/*
 * Drives the technical-support form and the about screen through real activities and canned
 * replies. support and about are getters, so each read builds, sets up and idles a new activity.
 * send fills subject and message, clicks send and waits.
 */
package com.ixvitia.conductor

import android.os.Build
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixvitia.conductor.viewmodel.AboutUsViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

class TechnicalSupportAndAboutUsTest : AppTest() {
    /**
     * Builds a forceUpdate reply without a type field, because only versionCode is read here.
     */
    private val forceUpdate = { v: String -> """{"isSuccess":true,"data":{"versionInfo":{"versionCode":"$v"}}}""" }
    private val support get() = buildActivity(TechnicalSupportActivity::class.java).setup().get().also { idle() }
    private val about get() = buildActivity(AboutUsActivity::class.java).setup().get().also { idle() }
    private fun TechnicalSupportActivity.send(s: String, m: String): TechnicalSupportActivity {
        // The send button is looked up as a TextView, which works because any Button is one.
        text(R.id.subject).text = s; text(R.id.message).text = m
        text(R.id.send).performClick(); idle(); return this
    }
    private fun TechnicalSupportActivity.text(id: Int) = findViewById<TextView>(id)

    @Test // blank form: both errors, no request
    fun blankForm() {
        // A subject of a single space is rejected like an empty one, and a failed check sends no
        // request.
        val a = support.send(" ", "")
        assertEquals("Enter a subject|Enter a message", "${a.text(R.id.subject).error}|${a.text(R.id.message).error}")
        assertEquals(0, server.requestCount)
    }

    @Test // filled form: one request with subject, messages, IMEI, device info; success dialog
    fun filledForm() {
        app.preferenceProvider.imeiNumber = "49015"
        answer("""{"isSuccess":true,"data":"ok"}""")
        support.send("S", "M")
        // The expected device info takes manufacturer, brand and model from Robolectric's Build
        // values. The expected string fixes sdk:35 and v:27 in place, so they must match the SDK
        // the tests run on and the app's values.
        val info = Build.MANUFACTURER + "-model-" + Build.BRAND + "-" + Build.MODEL + "-sdk:35-v:27"
        assertEquals("/technicalSupport {\"subject\":\"S\",\"messages\":\"M\",\"imeiNumber\":\"49015\",\"deviceInfo\":\"Os:Android-$info\"}", request())
        assertEquals(1, server.requestCount)
        assertEquals("Your request has been sent.", shadowOf(getLatestAlertDialog()).message)
    }

    @Test // no config: fallback contact and email
    fun fallbackContact() = support.run {
        // With no stored config, the screen shows these fixed contact values.
        assertEquals("+1 555 0100 000|support@helpdesk.example", "${text(R.id.contact).text}|${text(R.id.email).text}")
    }

    @Test // server version 28 shows the new-version flag, 27 hides it
    fun newVersionFlag() {
        answer(forceUpdate("28"), forceUpdate("27"))
        // Building the activity uses the "28" reply.
        val a = about
        // ViewModelProvider(a) returns the view model the activity already holds.
        assertEquals(true, ViewModelProvider(a)[AboutUsViewModel::class.java].newVersionTxtVisibilityFlagLiveData.value)
        // A second view model from the app's factory makes its own request, which uses the "27"
        // reply. idle lets that request finish before the value is read.
        val vm = app.viewModelFactory(a).create(AboutUsViewModel::class.java)
        idle()
        assertEquals(false, vm.newVersionTxtVisibilityFlagLiveData.value)
    }

    @Test // failure: error dialog whose retry asks again
    fun aboutFails() {
        answer("""{"isSuccess":false,"error":{"message":"Down"}}""", forceUpdate("27"))
        // Read only to build the activity, which uses the failure reply.
        about
        assertEquals("Down", shadowOf(getLatestAlertDialog()).message)
        getLatestAlertDialog().getButton(-1).performClick()
        idle()
        assertEquals(listOf("/forceUpdate", "/forceUpdate"), List(server.requestCount) { server.takeRequest().path })
    }
}
